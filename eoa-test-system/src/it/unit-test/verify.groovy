def xml = new File(basedir, 'target/surefire-reports/TEST-sample.SpringFactoryTest.xml').text
assert xml.contains('tests="2"') && xml.contains('failures="0"') && xml.contains('errors="0"')
