package analytics

/** One of the SDK's predefined events (EventFactory makes them from an "ap_" name and its category). */
class PredefinedEvent(val name: String, val category: String)
