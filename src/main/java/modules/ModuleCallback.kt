package modules

/** A module's callback to its host; no module supplies one yet. */
interface ModuleCallback
