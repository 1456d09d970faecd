def tar = ['tar', 'tzf', new File(basedir, 'target/it-standalone-no-excludes-1.0-SNAPSHOT-bin.tar.gz').path].execute().text
assert tar.readLines().containsAll(['dist/lib/it-lib-1.0-SNAPSHOT.jar', 'dist/repository/org/mibetix/specification/eoa/specification-eoa-api/1.0-SNAPSHOT/specification-eoa-api-1.0-SNAPSHOT.jar'])
