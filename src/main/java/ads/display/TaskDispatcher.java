package ads.display;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks: network work on a background pool, UI work on the main thread.
 */
public class TaskDispatcher {

    public enum ThreadType {
        NETWORK, MAIN
    }

    private final ExecutorService network = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void execute(ThreadType type, Runnable task) {
        if (type == ThreadType.MAIN) {
            main.post(task);
        } else {
            network.execute(task);
        }
    }
}
