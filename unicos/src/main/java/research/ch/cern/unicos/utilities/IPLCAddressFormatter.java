package research.ch.cern.unicos.utilities;

/** Turns an address computed by a memory mapper into the form a generator writes. */
public interface IPLCAddressFormatter {

  /** The formatted address. */
  String format(String address);
}
