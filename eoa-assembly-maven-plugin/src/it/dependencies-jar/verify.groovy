def jar = new java.util.jar.JarFile(new File(basedir, 'target/it-run-1.0-SNAPSHOT-jar-with-dependencies.jar'))
def names = jar.entries().collect { it.name }
assert names.containsAll(['it/Run.class', 'org/codehaus/plexus/util/StringUtils.class'])
assert !names.any { it.startsWith('org/apache/commons/io/') || it in ['META-INF/LICENSE', 'META-INF/NOTICE'] }
assert names.count('META-INF/MANIFEST.MF') == 1
assert jar.manifest.mainAttributes.getValue('Main-Class') == 'it.Run'
