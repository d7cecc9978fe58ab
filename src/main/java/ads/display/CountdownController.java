/*
 * Contract for an auto-play countdown: prepare with a length in milliseconds, then start or stop.
 */
package ads.display;

public interface CountdownController {
	void prepare(int totalMillis);
	void start();
	void stop();
}
