package ads.display;

import android.support.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.valvozo.android.SdkRequestManager;
import com.valvozo.android.storage.CrashStorage;

public class CrashReporter {
	private static java.lang.Thread.UncaughtExceptionHandler ourHandler;
	private static java.lang.Thread.UncaughtExceptionHandler previousHandler;
	
	private CrashStorage storage;
	private SdkRequestManager session;

    /**
     * The handler is installed once per process. Later instances neither replace it nor resend
     * reports, and the handler uses the first instance's storage and session.
     */
    public CrashReporter(CrashStorage storage, SdkRequestManager session, TaskDispatcher dispatcher) {
        this.storage = storage;
		this.session = session;
		
		if (ourHandler == null) {
			previousHandler = java.lang.Thread.getDefaultUncaughtExceptionHandler();
			ourHandler = createHandler();
			java.lang.Thread.setDefaultUncaughtExceptionHandler(ourHandler);

            session.sendCrashReports();
        }
	}

	@NonNull
	private java.lang.Thread.UncaughtExceptionHandler createHandler() {
		return new java.lang.Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(java.lang.Thread thread, final java.lang.Throwable ex) {
				// The report is saved here, before the previous handler runs and may end the
				// process; sendCrashReports sends it on the network thread.
				reportCrash(ex);

                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
		};
	}
	
	private void reportCrash(java.lang.Throwable ex) {
		final String stack = stackTraceOf(ex);

        Logger.error(stack);

		// The report is stored before it is sent, so it survives for the sendCrashReports call at
		// the next install.
		storage.saveCrashReport(stack);
		session.sendCrashReports();
	}

    private String stackTraceOf(java.lang.Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
    
}
