package ads.display;

/**
 * A part of the SDK's graph that its present parts do not use yet.
 */
public class SessionConfig {
}
