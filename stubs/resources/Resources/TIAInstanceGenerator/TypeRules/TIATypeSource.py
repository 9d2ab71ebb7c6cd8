# Small stand-in resources package: the body shared by the TIA instance templates. For one device type
# it writes <RepresentationName>.scl: one DATA_BLOCK per data block its instances fall in
# (plugin.s7db_id, TIA-quoted), numbered by the memory map (plugin.getAddress), with each instance's
# status address when full addresses are computed (getPLCMemoryMapper().computeAddress(<name>_StsReg01)).

class TypeSource:
    def process(self, deviceType, plugin):
        typeName = deviceType.getDeviceTypeName()
        rep = plugin.getTargetDeviceInformationParam("RepresentationName", typeName)
        mapper = plugin.getPLCMemoryMapper()
        blocks = []
        members = {}
        for instance in deviceType.getAllDeviceTypeInstances():
            name = instance.getAttributeData("DeviceIdentification:Name")
            db = plugin.s7db_id(instance, False).split(".")[0]
            if db not in members:
                blocks.append(db)
                members[db] = []
            members[db].append(name)
        text = "// %s: %d binary and %d analog status bytes per instance\n" % (
            typeName, plugin.getDeviceCommSize(typeName, "BIN"), plugin.getDeviceCommSize(typeName, "ANA"))
        for db in blocks:
            text += "DATA_BLOCK %s // DB%d\nVAR\n" % (db, plugin.getAddress(db.strip('"')))
            for name in members[db]:
                text += "  %s : \"CPC_FB_%s\"; // status %s\n" % (name, rep, mapper.computeAddress(name + "_StsReg01"))
            text += "END_VAR\nBEGIN\nEND_DATA_BLOCK\n"
        plugin.writeInstanceInfo(rep + ".scl", text)
