// The installer is attached with classifier install, and an automated install with it works.
assert new File(localRepositoryPath, 'sample/app/1.0/app-1.0-install.jar').isFile()

def app = new File(basedir, 'app')
def java = new File(System.getProperty('java.home'), 'bin/java').path
def process = new ProcessBuilder(java, '-Djava.awt.headless=true', '-jar', 'target/classes/app-1.0-install.jar', 'auto.xml')
        .directory(app).redirectErrorStream(true).start()
def out = process.inputStream.text
assert process.waitFor() == 0 && out.contains('Automated installation done') : out

def installed = new File(app, 'target/installed')
assert new File(installed, 'hello.txt').text.trim() == 'Hello from Sample application 1.0'
assert new File(installed, 'readme.txt').text.startsWith('Installed by the sample installer')
