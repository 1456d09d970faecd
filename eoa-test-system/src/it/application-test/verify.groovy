def reports = new File(basedir, 'target/surefire-reports/it/orders/system')
assert new File(reports, 'TEST-sample.OrderTest.xml').text.contains('tests="5"')
assert new File(reports, 'TEST-sample.StartFailureTest.xml').text.contains('tests="1"')
