package app.util2;

/**
 * Base type for the events passed to listeners.
 */
public class Event {
}
