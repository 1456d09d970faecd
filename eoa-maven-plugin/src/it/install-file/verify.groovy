def dir = new File(localRepositoryPath, 'org/mibetix/open/it/install-file')
assert new File(dir, '1/install-file-1.eoa-factory').text == new File(basedir, 'deployment.txt').text
assert new File(dir, '1/install-file-1.pom').text == new File(basedir, 'pom.xml').text
assert !new File(dir, '1/install-file-1-sources.eoa-factory').exists()
assert new File(dir, '2/install-file-2.eoa-factory').isFile()
assert new File(dir, '2/install-file-2-sources.eoa-factory').text == new File(basedir, 'sources.txt').text
