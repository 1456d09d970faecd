def log = new File(basedir, 'build.log').text
// suite1 alone, then both suites
assert log.count('Running sample.SuiteOneTest') == 2
assert log.count('Running sample.SuiteTwoTest') == 1
assert !log.contains('<<< FAILURE')
def reports = new File(basedir, 'target/surefire-reports/it')
assert new File(reports, 'suite1/system/TEST-sample.SuiteOneTest.xml').isFile()
assert new File(reports, 'suite2/system/TEST-sample.SuiteTwoTest.xml').isFile()
assert log.contains("Value 'nosuch' specified for parameter 'maven.surefire.it.suite' is invalid.")
