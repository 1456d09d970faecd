def out = new File(basedir, 'target/it/suite1/system/test-classes')
assert new File(out, 'alakai/etc/log4j.xml').text == new File(basedir, 'src/it/suite1/system/resources/alakai/etc/log4j.xml').text
assert !new File(out, 'alakai/etc/log4j.bak').exists()
assert new File(out, 'data/a.properties').isFile()
assert !new File(out, 'data/b.txt').exists() && !new File(out, 'a.properties').exists()
