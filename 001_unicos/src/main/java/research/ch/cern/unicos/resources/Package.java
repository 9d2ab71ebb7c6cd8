package research.ch.cern.unicos.resources;

/** A sub-package (vendor module) of a resources package; the spec upgrade calls none of its members. */
public class Package {
}
