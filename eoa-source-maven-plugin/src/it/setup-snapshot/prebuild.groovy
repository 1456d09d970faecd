import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// the sources jar holds snap/Snap.java and no entry for its folder
def jar = new File(basedir, 'target/snap-sources.jar')
jar.parentFile.mkdirs()
new ZipOutputStream(new FileOutputStream(jar)).withStream { zip ->
    zip.putNextEntry(new ZipEntry('snap/Snap.java'))
    zip.write(new File(basedir, 'src/main/java/snap/Snap.java').bytes)
}
