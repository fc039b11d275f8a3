package app.ui

/**
 * Common supertype of the screens' presenters; each holds a weak reference to its own view.
 */
abstract class BasePresenter
