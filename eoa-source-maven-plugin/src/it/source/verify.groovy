import java.util.zip.ZipFile

def jar = new File(basedir, 'target/app-1.0-sources.jar')
assert jar.isFile()
def names = new ZipFile(jar).entries().toList()*.name
assert names.containsAll(['app/App.java', 'app/Trace.aj', 'dep/Dep.java', 'snap/Snap.java'])
assert !names.contains('app/notes.txt')
assert !names.any { it.startsWith('META-INF/maven/sample/dep/') }
assert new File(basedir, 'build.log').text.contains('dependency sample:absent not defined on project')
