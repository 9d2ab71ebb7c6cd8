# Stand-in for the FlexExtractor file-format converter engine (not the real tool). It converts the
# project's specs (.xml <-> .xlsx) as a conversion config directs, reading and writing them through
# the project's spec classes. It runs under Jython 2.7: in-process through FlexExtractorSources
# (getConfig / getData / generateOutput), or from the command line through Exe/FlexExtractor.exe
# (main). It must not call type() nor rely on the globals the Java side sets.
#
# Conversion config:
#   <conversion>
#     <sheet name="DeviceType">
#       <column name="Family:NewPath" from="Family:OldPath" default="x"/>
#     </sheet>
#   </conversion>
# Every device-type sheet of the output model takes the input sheet of the same name. Each output
# column takes the input column of the same path, or the one a <column> names when the input has it
# (an input already in the output's format keeps its own column); an empty or absent
# value takes the column's default, and an absent one without default keeps the model's value.
# Input row i is written over the model's row i (new rows past its end).
import sys

from java.io import File
from java.lang import Throwable
from javax.xml.parsers import DocumentBuilderFactory
from org.apache.poi.ss.usermodel import DataFormatter, WorkbookFactory
from research.ch.cern.unicos.utilities import SpecFactory

FORMATS = ('xml', 'xlsx')


def _elements(parent, name):
    nodes = parent.getElementsByTagName(name)
    return [nodes.item(i) for i in range(nodes.getLength())]


def _parse(path):
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(path)).getDocumentElement()


def _message(error):
    return error.getMessage() if isinstance(error, Throwable) else str(error)


def _check(path, plugin):
    if plugin and plugin.lower() not in FORMATS:
        raise ValueError('Unknown file type %s for %s' % (plugin, path))


def _headers(path):
    """The column paths (row 1) of each sheet of a spec file."""
    headers = {}
    if path.lower().endswith('.xlsx'):
        workbook = WorkbookFactory.create(File(path), None, True)
        try:
            formatter = DataFormatter()
            for sheet in workbook:
                row = sheet.getRow(0)
                cells = range(row.getLastCellNum()) if row else []
                headers[sheet.getSheetName()] = [formatter.formatCellValue(row.getCell(c)) for c in cells]
        finally:
            workbook.close()
    else:
        for sheet in _elements(_parse(path), 'sheet'):
            rows = _elements(sheet, 'row')
            headers[sheet.getAttribute('name')] = [c.getTextContent() for c in _elements(rows[0], 'cell')] if rows else []
    return headers


def getConfig(configPath):
    """(status, messages, rules {sheet: {column: (input column, default)}}, output config)."""
    try:
        root = _parse(configPath)
        rules = {}
        for sheet in _elements(root, 'sheet'):
            columns = {}
            for column in _elements(sheet, 'column'):
                name = column.getAttribute('name')
                columns[name] = (column.getAttribute('from') or name, column.getAttribute('default'))
            rules[sheet.getAttribute('name')] = columns
        return (0, [], rules, {'type': root.getAttribute('type') or None, 'parameter': None})
    except (Exception, Throwable), e:
        return (-1, [_message(e)], None, {})


def getData(rules, keywords, inputPath, inputType):
    """(status, {sheet: [{column path: text}]}, messages) of the input's device types."""
    try:
        _check(inputPath, inputType)
        spec = SpecFactory.getSpec(inputPath)
        headers = _headers(inputPath)
        tables = {}
        for sheet in spec.getAllDeviceTypes():
            paths = [p for p in headers[sheet.getDeviceTypeName()] if p]
            tables[sheet.getDeviceTypeName()] = [dict([(p, row.getAttributeData(p)) for p in paths])
                                                 for row in sheet.getAllDeviceTypeInstances()]
        return (0, tables, [])
    except (Exception, Throwable), e:
        return (-1, None, [_message(e)])


def generateOutput(rules, outputConfig, tables, keywords, outputPath, outputType, parameter, unused, head, tail):
    """Writes the tables into the output model (a copy of the new spec model)."""
    try:
        _check(outputPath, outputType)
        spec = SpecFactory.getSpec(outputPath)
        headers = _headers(outputPath)
        for sheet in spec.getAllDeviceTypes():
            name = sheet.getDeviceTypeName()
            columns = rules.get(name, {})
            instances = sheet.getAllDeviceTypeInstances()
            for i, row in enumerate(tables.get(name, [])):
                instance = instances.get(i) if i < instances.size() else sheet.newDeviceInstance()
                for path in [p for p in headers[name] if p]:
                    origin, default = columns.get(path, (path, ''))
                    value = row.get(origin, row.get(path))
                    if not value and default:
                        value = default
                    if value is not None:
                        instance.setAttributeData(path, value)
        spec.saveInstances()
        return (0, None, [])
    except (Exception, Throwable), e:
        return (-1, None, [_message(e)])


def main(arguments):
    """Command line: -configfile:C -inputfile:I -outputfile:O [-inputtype:T] [-outputtype:T]; 0 when done."""
    options = dict([a[1:].split(':', 1) for a in arguments if a.startswith('-') and ':' in a])
    result = getConfig(options.get('configfile'))
    if result[0] < 0:
        sys.stderr.write('Could not read the config %s: %s\n' % (options.get('configfile'), '. '.join(result[1])))
        return 1
    rules, outputConfig = result[2], result[3]
    result = getData(rules, {}, options.get('inputfile'), options.get('inputtype'))
    if result[0] >= 0:
        result = generateOutput(rules, outputConfig, result[1], {}, options.get('outputfile'),
                                options.get('outputtype') or outputConfig['type'], None, None, None, None)
    if result[0] < 0:
        sys.stderr.write('. '.join(result[2]) + '\n')
        return 1
    return 0
