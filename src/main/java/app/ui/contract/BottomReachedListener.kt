package app.ui.contract

/**
 * Marks the history fragments handed to HistoryAdapter as the listener for the end of the list.
 * No member is called on it.
 */
interface BottomReachedListener
