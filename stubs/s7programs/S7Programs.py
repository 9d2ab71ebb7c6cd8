# Stand-in for the Step 7 project reader (a Windows vendor tool; not the real one), run by the CPC
# wizard's GetS7ProgramsTask from the class path (s7programs/S7Programs.py): a Step 7 project is
# taken to be a folder whose sub-folders are its S7 programs, listed in name order.
import os

def listPrograms(projectFolder):
    if not os.path.isdir(projectFolder):
        raise IOError("The Step 7 project does not exist: " + projectFolder)
    return sorted([n for n in os.listdir(projectFolder) if os.path.isdir(os.path.join(projectFolder, n))])
