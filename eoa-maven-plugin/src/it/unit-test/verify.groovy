def reports = new File(basedir, 'target/surefire-reports')
// the last run that ran tests is the one asked to fail
def xml = new File(reports, 'TEST-sample.DeploymentTest.xml').text
assert xml.contains('tests="3"') && xml.contains('failures="1"')
assert new File(reports, 'sample.DeploymentTest.txt').isFile()
assert new File(reports, 'sample.DeploymentTest-output.txt').text.contains('output of DeploymentTest')
def log = new File(basedir, 'build.log').text
assert log.contains('There are test failures.')
assert log.contains('Tests are skipped.')
