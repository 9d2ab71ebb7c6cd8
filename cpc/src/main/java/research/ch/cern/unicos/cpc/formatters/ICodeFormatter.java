package research.ch.cern.unicos.cpc.formatters;

/** Final clean-up of generated PLC source text. */
public interface ICodeFormatter {

  /** The formatted text. */
  String format(StringBuilder code);
}
