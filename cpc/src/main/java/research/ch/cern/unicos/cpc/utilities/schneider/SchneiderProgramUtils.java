/*
 * Splits one large generated XML export into separate files: one per program, one per function
 * block and data type source, and one each for the IO, communication and logic configuration
 * sections, then exports the variables. Blocks are cut out by literal start and end tags, and
 * their comment bodies are blanked. Each block is wrapped in a per-kind header and footer and
 * written both to the output folder and to its TXT subfolder. Headers and footers live in
 * BlockInfo instances and default to empty. The write*Header and write*Footer setters only store
 * them, so they must be called before splitPrograms to affect its output.
 */
package research.ch.cern.unicos.cpc.utilities.schneider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.WriteOutputFile;

@Service
public class SchneiderProgramUtils {
	/**
	 * Group 5 captures the value of the name attribute on identProgram; for example, a block
	 * holding <identProgram name="P1" type="x"> yields P1.
	 */
	private static final Pattern PROGRAM_NAME_PATTERN = Pattern.compile("(.*)(<identProgram)([\\s.]+)(name=\")([^\"]+)\"([^>])*(>)(.*)");
	/**
	 * The tag group is optional here, so only the attribute preceded by whitespace or dots must
	 * match; group 5 is still the attribute value. DDT_NAME_PATTERN works the same way.
	 */
	private static final Pattern EFB_NAME_PATTERN     = Pattern.compile("(.*)(<EFBSource)?([\\s.]+)(nameOfEFBType=\")([^\"]+)\"([^>])*(>)(.*)");
	private static final Pattern DDT_NAME_PATTERN     = Pattern.compile("(.*)(<DDTSource)?([\\s.]+)(DDTName=\")([^\"]+)\"([^>])*(>)(.*)");

	private static final String PROGRAM_START       = "<program>";
	private static final String PROGRAM_END         = "</program>";
	/**
	 * Has no closing bracket, so the rest of the opening tag stays in the extracted body, and
	 * re-appending this prefix on write rebuilds the tag. The EFB and DDT starts work the same
	 * way.
	 */
	private static final String SFC_PROGRAM_START   = "<SFCProgram";
	private static final String SFC_PROGRAM_END     = "</SFCProgram>";
	private static final String COMMENT_START       = "<comment>";
	private static final String COMMENT_END         = "</comment>";
	private static final String EFB_SOURCE_START    = "<EFBSource";
	private static final String EFB_SOURCE_END      = "</EFBSource>";
	private static final String DDT_SOURCE_START    = "<DDTSource";
	private static final String DDT_SOURCE_END      = "</DDTSource>";

	private static final String IO_CONF_START       = "<IOConf>";
	private static final String IO_CONF_END         = "</IOConf>";
	private static final String COMM_NODE_START     = "<comm>";
	private static final String COMM_NODE_END       = "</comm>";
	private static final String LOGIC_CONF_START    = "<logicConf>";
	private static final String LOGIC_CONF_END      = "</logicConf>";

	private static final String TXT_PROGRAM_FILE_DIRECTORY = "TXT";

	/**
	 * ST and FBD programs share the same tags, so each <program> block is extracted once and its
	 * language is decided later from its content.
	 */
	private BlockInfo stProgramInfo  = new BlockInfo(PROGRAM_START, PROGRAM_END, SchneiderPlcLanguage.ST.getFileExtension(), PROGRAM_NAME_PATTERN);
	private BlockInfo fbdProgramInfo = new BlockInfo(PROGRAM_START, PROGRAM_END, SchneiderPlcLanguage.FBD.getFileExtension(), PROGRAM_NAME_PATTERN);
	private BlockInfo sfcProgramInfo = new BlockInfo(SFC_PROGRAM_START, SFC_PROGRAM_END, SchneiderPlcLanguage.SFC.getFileExtension(), PROGRAM_NAME_PATTERN);
	/**
	 * Configuration sections have no name pattern because writeBlock never reads it and
	 * splitPrograms passes their file names directly.
	 */
	private BlockInfo ioSectionInfo = new BlockInfo(IO_CONF_START, IO_CONF_END, ".XHW");
	private BlockInfo fbSectionInfo = new BlockInfo(EFB_SOURCE_START, EFB_SOURCE_END, ".XDB", EFB_NAME_PATTERN);
	private BlockInfo ddtSectionInfo = new BlockInfo(DDT_SOURCE_START, DDT_SOURCE_END, ".XDD", DDT_NAME_PATTERN);
	private BlockInfo comSectionInfo = new BlockInfo(COMM_NODE_START, COMM_NODE_END, ".XCM");
	private BlockInfo logicConfSectionInfo = new BlockInfo(LOGIC_CONF_START, LOGIC_CONF_END, ".XHW");

	private static final UABLogger UABLOGGER = UABLogger.getLogger();

	private final VariableExporter variableExporter = new VariableExporter();

	public String getProgramName(String program) {

		return getBlockName(program, PROGRAM_NAME_PATTERN);
	}

	/**
	 * Uses find, so the first match wins. An empty string is returned when nothing matches.
	 */
	private String getBlockName(String content, Pattern pattern) {

		Matcher matcher = pattern.matcher(content);
		String blockName = "";

		if (matcher.find()) {
			blockName = matcher.group(5);
		}
		return blockName;
	}

	/**
	 * Checks the tags in the order ST, FBD, SFC, so a block containing several of them is classed
	 * by the first found. Returns null when none is present.
	 */
	public SchneiderPlcLanguage getPlcLanguage(String program) {

		if (program.contains("<STSource")) {
			return SchneiderPlcLanguage.ST;
		} else if (program.contains("<FBDSource")) {
			return SchneiderPlcLanguage.FBD;
		} else if (program.contains("<chartSource")) {
			return SchneiderPlcLanguage.SFC;
		}
		return null;
	}

	/**
	 * This method takes the final output and sorts it in a rational project
	 * structure.
	 * 
	 * @param applicationName         Application name
	 * @param content                 Output string returned by the plugin
	 */
	public void splitPrograms(String applicationName, String content, String outputFolder , File ... filesWithVariables) {

		File folder = new File(outputFolder);
		String message = "Writing individual files for each generated program in: " + folder.getAbsolutePath();
		UABLOGGER.log(Level.INFO, message, UserReportGenerator.type.PROGRAM);

		// Must run before any write, since every block is also written into the TXT subfolder.
		setupTxtProgramFileDirectory(folder);

		List<String> programs = new ArrayList<>();

		// All program blocks are collected before SFC blocks, so processing follows that order
		// rather than document order.
		splitBlocks(programs, content, PROGRAM_START, PROGRAM_END);
		splitBlocks(programs, content, SFC_PROGRAM_START, SFC_PROGRAM_END);

		for (String program : programs) {
			String programName = getProgramName(program);
			SchneiderPlcLanguage language = getPlcLanguage(program);

			// Blocks of unknown language are logged and skipped, not written.
			if(language == null) {
				message = "Unable to detect PLC language for program id: "+programName;
				UABLOGGER.log(Level.WARNING, message);

				message = "The program will not be saved: "+programName;
				UABLOGGER.log(Level.INFO, message);
			}else {
				// For example, program P1 detected as ST becomes P1 plus the ST file extension.
				String fileName = programName + language.getFileExtension();
				switch (language) {
				case ST:						//STPROGRAM
					writeBlockToFile(fileName, folder, stProgramInfo.header, PROGRAM_START, removeComments(program), PROGRAM_END, stProgramInfo.footer);
					break;
				case FBD: 						//FBDPROGRAM
					writeBlockToFile(fileName, folder, fbdProgramInfo.header, PROGRAM_START, removeComments(program), PROGRAM_END, fbdProgramInfo.footer);
					break;
				case SFC:		                         // SFCPROGRAM
					writeBlockToFile(fileName, folder, sfcProgramInfo.header, SFC_PROGRAM_START, removeComments(program), SFC_PROGRAM_END, sfcProgramInfo.footer);
					break;
				default:
					message = "The header and footer of the PLC language: "+language+" are missing!";
					UABLOGGER.log(Level.WARNING, message);

					// This fallback writes the block with only its tags, without a header or
					// footer.
					writeBlockToFile(fileName, folder, PROGRAM_START, removeComments(program), PROGRAM_END);
				}
			}
		}

		// fb and ddt sections
		writeBlocks(content, outputFolder, fbSectionInfo);
		writeBlocks(content, outputFolder, ddtSectionInfo);

		// Only the first section of each configuration kind is written, under a fixed name such as
		// App_configuration.XHW for application App. Nothing is written when the section is
		// absent.
		writeBlock(applicationName + "_configuration.XHW", new File(outputFolder), content, ioSectionInfo);
		writeBlock(applicationName + "_communication.XCM", new File(outputFolder), content, comSectionInfo);
		writeBlock(applicationName + "_logicConf.XHW", new File(outputFolder), content, logicConfSectionInfo);

		// export the variables
		variableExporter.exportVariables(outputFolder + File.separator + applicationName + "_variables", content, filesWithVariables);
	}

	/**
	 * mkdirs also creates any missing parent directories.
	 */
	private void setupTxtProgramFileDirectory(File directory) {
		File txtProgramFileDirectory = new File(directory.getAbsolutePath() + File.separator + TXT_PROGRAM_FILE_DIRECTORY);

		if (!txtProgramFileDirectory.exists() || !txtProgramFileDirectory.isDirectory()) {
			txtProgramFileDirectory.mkdirs();
		}
	}

	/**
	 * Concatenates the parts in order and skips null ones, so a header or footer set to null adds
	 * nothing. It then writes the same text under the same file name to the output folder and to
	 * the TXT subfolder.
	 */
	private void writeBlockToFile(String fileName, File outputDirectory, String... contents) {
		StringBuilder fileContent = new StringBuilder();
		for (String content : contents) {
			if (content != null) {
				fileContent.append(content);
			}
		}

		WriteOutputFile.WriteXmlFile(outputDirectory.getAbsolutePath() + File.separator + fileName, fileContent.toString());
		WriteOutputFile.WriteXmlFile(getTxtProgramFileDirectory(outputDirectory) + File.separator + fileName, fileContent.toString(), false);

	}

	private String getTxtProgramFileDirectory(File outputDirectory) {
		return outputDirectory.getAbsolutePath() + File.separator + TXT_PROGRAM_FILE_DIRECTORY;
	}

	/**
	 * Writes one file per block, named by namePattern plus the extension, so it needs a BlockInfo
	 * with a name pattern.
	 */
	private void writeBlocks(String content, String outputFolder, BlockInfo blockInfo) {

		List<String> blocks = new ArrayList<>();
		splitBlocks(blocks, content, blockInfo.blockStart, blockInfo.blockEnd);

		for (String block : blocks) {
			String fileName = getBlockName(block, blockInfo.namePattern) + blockInfo.extension;

			writeBlockToFile(fileName, new File(outputFolder), blockInfo.header, blockInfo.blockStart, removeComments(block),
			                                        blockInfo.blockEnd, blockInfo.footer);
		}
	}

	/**
	 * Uses only the first block found and ignores any later ones.
	 */
	private void writeBlock(String fileName, File outputFolder, String content, BlockInfo blockInfo) {

		List<String> blocks = new ArrayList<>();

		splitBlocks(blocks, content, blockInfo.blockStart, blockInfo.blockEnd);

		if(!blocks.isEmpty()) {
			writeBlockToFile(fileName, outputFolder, blockInfo.header, blockInfo.blockStart, removeComments(blocks.get(0)), blockInfo.blockEnd, blockInfo.footer);
		}
	}

	/**
	 * Replaces every <comment>…</comment> element, body included, with an empty <comment/> tag;
	 * for example, a<comment>x</comment>b becomes a<comment/>b. Scanning stops at the first
	 * opening tag with no closing tag after it, leaving that comment and any later ones unchanged.
	 */
	private String removeComments(String program) {
		StringBuilder sb = new StringBuilder(program.length());
		sb.append(program);

		int start  = 0;
		int end    = 0;
		int commentEndLength = COMMENT_END.length();
		int indexStart = 0;
		while (true) {
			// find start and ending of one comment
			start  = sb.indexOf(COMMENT_START, indexStart);
			// Searching from start pairs the closing tag with this comment. A negative start is
			// treated as zero by indexOf and then rejected by the check below.
			end   = sb.indexOf(COMMENT_END, start);

			if(start < 0 || end < 0){
				break;
			}

			// replace the comment by an empty comment tag
			sb.replace(start, end + commentEndLength, "<comment/>");
			// Resuming just past the replacement skips the inserted <comment/>, which cannot match
			// the opening tag anyway.
			indexStart = start + 1;
		}

		return sb.toString();
	}

	/**
	 * Appends every non-overlapping body found between the start and end strings, without the
	 * strings themselves. substringsBetween returns null when nothing is found, and then nothing
	 * is added.
	 */
	private void splitBlocks(List<String> blocks, String content, String programStart, String programEnd) {
		String[] blocksArray = StringUtils.substringsBetween(content, programStart, programEnd);
		if(blocksArray != null){
			blocks.addAll(Arrays.asList(blocksArray));
		}
	}

	/**
	 * Describes one kind of block: its delimiting tags, the header and footer wrapped around it,
	 * the output file extension, and an optional pattern for its file name.
	 */
	private class BlockInfo {
		private String blockStart, blockEnd;
		private String header   = "";
		private String footer   = "";
		private String extension;
		private Pattern namePattern;

		BlockInfo(String blockStart, String blockEnd, String extension) {
			this(blockStart, blockEnd, extension, null);
		}

		BlockInfo(String blockStart, String blockEnd, String extension, Pattern namePattern) {
			this.blockStart = blockStart;
			this.blockEnd = blockEnd;
			this.extension = extension;
			this.namePattern = namePattern;
		}
	}

	/**
	 * The setters change state kept on this instance, so the values apply to every later
	 * splitPrograms call until they are replaced.
	 */
	public void writeStHeader(String header) {
		this.stProgramInfo.header = header;
	}

	public void writeStFooter(String footer) {
		this.stProgramInfo.footer = footer;
	}

	public void writeFbdHeader(String header) {
		this.fbdProgramInfo.header = header;
	}

	public void writeFbdFooter(String footer) {
		this.fbdProgramInfo.footer = footer;
	}

	public void writeSfcHeader(String header) {
		this.sfcProgramInfo.header = header;
	}

	public void writeSfcFooter(String footer) {
		this.sfcProgramInfo.footer = footer;
	}

	public void writeIoHeader(String header) {
		this.ioSectionInfo.header = header;
	}

	public void writeIoFooter(String footer) {
		this.ioSectionInfo.footer = footer;
	}

	public void writeFbHeader(String header) {
		this.fbSectionInfo.header = header;
	}

	public void writeFbFooter(String footer) {
		this.fbSectionInfo.footer = footer;
	}

	public void writeDdtHeader(String header) {
		this.ddtSectionInfo.header = header;
	}

	public void writeDdtFooter(String footer) {
		this.ddtSectionInfo.footer = footer;
	}

	public void writeComHeader(String header) {
		this.comSectionInfo.header = header;
	}

	public void writeComFooter(String footer) {
		this.comSectionInfo.footer = footer;
	}

	/**
	 * Delegates to the VariableExporter that splitPrograms also uses for the variable export.
	 */
	List<SchneiderVariable> getContentVariables(String content) {
		return variableExporter.getContentVariables(content);
	}
}
