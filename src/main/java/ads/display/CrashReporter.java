package ads.display;

import android.support.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.valvozo.android.SdkRequestManager;
import com.valvozo.android.storage.CrashStorage;

public class CrashReporter {
	private static Thread.UncaughtExceptionHandler ourHandler;
	private static Thread.UncaughtExceptionHandler previousHandler;
	
	private CrashStorage storage;
	private SdkRequestManager requestManager;

    /**
     * The handler is installed once per process. Later instances neither replace it nor resend
     * reports, and the handler uses the first instance's storage and request manager.
     */
    public CrashReporter(CrashStorage storage, SdkRequestManager requestManager, TaskDispatcher dispatcher) {
        this.storage = storage;
		this.requestManager = requestManager;
		
		if (ourHandler == null) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			ourHandler = createHandler();
			Thread.setDefaultUncaughtExceptionHandler(ourHandler);

            requestManager.sendCrashReports();
        }
	}

	@NonNull
	private Thread.UncaughtExceptionHandler createHandler() {
		return new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable ex) {
				// The report is saved here, before the previous handler runs and may end the
				// process; sendCrashReports sends it on the network thread.
				reportCrash(ex);

                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
		};
	}
	
	private void reportCrash(Throwable ex) {
		final String stack = stackTraceOf(ex);

        Logger.error(stack);

		// The report is stored before it is sent, so it survives for the sendCrashReports call at
		// the next install.
		storage.saveCrashReport(stack);
		requestManager.sendCrashReports();
	}

    private String stackTraceOf(Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
    
}
