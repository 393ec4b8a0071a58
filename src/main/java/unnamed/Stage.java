package unnamed;

/**
 * Adds no members to ResourceBase; it exists as a separate type.
 */
public final class Stage extends ResourceBase {}
