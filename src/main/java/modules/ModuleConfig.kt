package modules

/** A module's configuration (the feedback module hands out FeedbackComponents'); it holds no settings yet. */
class ModuleConfig
