/*
 * Rewrites a jar entry by entry into a new jar. Class files are parsed only as far as their
 * constant pool, and each UTF8 string in the pool goes through the same byte-level prefix
 * replacement that every other non-directory entry gets whole. main drives the copy and
 * rewriteClass walks the pool, copying everything after it untouched. replace and startsWith do
 * the matching against the paired FROM and TO tables. Nothing is shared between entries except
 * those two read-only tables.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Makes the published kotlin-android-extensions jar, which is built for the shaded
 * kotlin-compiler-embeddable, load in the unshaded compiler that kotlin-maven-plugin runs: every
 * class's constant-pool UTF8 entries (and every text resource) have the shaded IntelliJ package
 * names written back to the plain ones. Usage: java UnshadeJar.java in.jar out.jar
 */
public class UnshadeJar {
    /**
     * FROM[k] is replaced by TO[k]. The slash form matches internal class names and descriptors,
     * and the dot form matches qualified names in text. Each replacement is 21 bytes shorter than
     * the text it replaces, so output never grows.
     */
    private static final byte[][] FROM = {
            "org/jetbrains/kotlin/com/intellij/".getBytes(StandardCharsets.US_ASCII),
            "org.jetbrains.kotlin.com.intellij.".getBytes(StandardCharsets.US_ASCII)};
    private static final byte[][] TO = {
            "com/intellij/".getBytes(StandardCharsets.US_ASCII),
            "com.intellij.".getBytes(StandardCharsets.US_ASCII)};

    public static void main(String[] args) throws IOException {
        try (ZipFile in = new ZipFile(args[0]);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            Enumeration<? extends ZipEntry> entries = in.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data;
                try (InputStream stream = in.getInputStream(entry)) {
                    data = stream.readAllBytes();
                }
                // The suffix test runs before the directory test, so a name ending in .class is
                // always parsed as a class file.
                if (entry.getName().endsWith(".class")) {
                    data = rewriteClass(data);
                } else if (!entry.isDirectory()) {
                    data = replace(data);
                }
                // A new entry carrying only the name is written because rewriting changes the data
                // length, and the input entry's recorded sizes and checksum would no longer match.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    private static byte[] rewriteClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(data.length);
        DataOutputStream out = new DataOutputStream(buffer);
        // Copies the magic number, then the minor and major version read together as one int.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool slots run from 1 to count - 1, and slot 0 never appears in the file.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    byte[] text = new byte[in.readUnsignedShort()];
                    in.readFully(text);
                    // replace only shortens, so the new length still fits the unsigned 16-bit
                    // field. For example, the 45-byte
                    // "org/jetbrains/kotlin/com/intellij/psi/PsiFile" becomes the 24-byte
                    // "com/intellij/psi/PsiFile".
                    text = replace(text);
                    out.writeShort(text.length);
                    out.write(text);
                    break;
                case 5: case 6:
                    copy(in, out, 8);
                    // Long and double constants occupy two pool slots, so the index skips the next
                    // one.
                    i++;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    copy(in, out, 4);
                    break;
                case 15:
                    copy(in, out, 3);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // The rest of the class refers to the pool only by index, and no entry is added or
        // removed, so it is copied byte for byte.
        out.write(in.readAllBytes());
        return buffer.toByteArray();
    }

    private static void copy(DataInputStream in, DataOutputStream out, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        out.write(bytes);
    }

    private static byte[] replace(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        outer:
        for (int i = 0; i < data.length; ) {
            for (int k = 0; k < FROM.length; k++) {
                if (startsWith(data, i, FROM[k])) {
                    out.write(TO[k], 0, TO[k].length);
                    i += FROM[k].length;
                    continue outer;
                }
            }
            out.write(data[i++]);
        }
        return out.toByteArray();
    }

    private static boolean startsWith(byte[] data, int at, byte[] prefix) {
        // Rejects a prefix that would run past the end before comparing, so the byte loop never
        // indexes beyond data.
        if (at + prefix.length > data.length) {
            return false;
        }
        for (int j = 0; j < prefix.length; j++) {
            if (data[at + j] != prefix[j]) {
                return false;
            }
        }
        return true;
    }
}
