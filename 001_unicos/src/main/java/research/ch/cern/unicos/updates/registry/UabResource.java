package research.ch.cern.unicos.updates.registry;

/** A resources package of a component in the registry; the spec upgrade calls none of its members. */
public class UabResource {
}
