def zip = new java.util.zip.ZipFile(new File(basedir, 'target/it-lib-1.0-SNAPSHOT-jar-with-dependencies.zip'))
// junit is test scoped and plexus-utils is excluded
assert zip.entries().collect { it.name }.findAll { it.endsWith('.jar') }.sort() == ['commons-io-2.16.1.jar', 'it-lib-1.0-SNAPSHOT.jar']
