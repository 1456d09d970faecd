def spec = 'repository/org/mibetix/specification/eoa/specification-eoa-api/1.0-SNAPSHOT/specification-eoa-api-1.0-SNAPSHOT.jar'
def io = 'repository/commons-io/commons-io/2.16.1/commons-io-2.16.1.jar'
['target': false, 'release': true].each { out, release ->
    def dist = new File(basedir, out + '/dist')
    assert new File(dist, 'lib/it-lib-1.0-SNAPSHOT.jar').isFile() && new File(dist, 'lib/commons-io-2.16.1.jar').isFile()
    assert ['java', '-jar', new File(dist, 'bin/run.jar').path].execute().text.trim() == 'Run'
    assert new File(dist, spec).isFile()
    // by default only the specification API; a release adds the system POM's jars less the excluded plexus-utils
    assert new File(dist, io).isFile() == release
    assert !new File(dist, 'repository/org/codehaus/plexus').exists()
    def tar = ['tar', 'tvzf', new File(basedir, out + '/it-standalone-1.0-SNAPSHOT-bin.tar.gz').path].execute().text
    assert tar.readLines().find { it.endsWith(' dist/bin/run.sh') }.startsWith('-rwxr--r--')
}
assert new File(localRepositoryPath, 'org/mibetix/open/it-standalone/1.0-SNAPSHOT/it-standalone-1.0-SNAPSHOT-bin.tar.gz').isFile()
