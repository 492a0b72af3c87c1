package app.callbacks;

/**
 * The notifier held by ChatHelper (setNotifier).
 */
public class Callback {
}
