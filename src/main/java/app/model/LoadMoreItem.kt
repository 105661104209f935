package app.model

/** The marker entry that stands for the load-more row at the end of a list. */
class LoadMoreItem
