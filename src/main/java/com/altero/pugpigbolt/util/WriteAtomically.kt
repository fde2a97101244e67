package com.altero.pugpigbolt.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Replaces the file's content with [data] so that readers see either the old or the new content,
 * never a part: the bytes go to a temporary file beside it, are synced, and the temporary file is
 * then moved over the target.
 */
@Throws(IOException::class)
fun File.writeAtomically(data: ByteArray) {
    val dir = absoluteFile.parentFile
    dir?.mkdirs()
    val temp = File.createTempFile(".$name.", ".tmp", dir)
    try {
        FileOutputStream(temp).use { out ->
            out.write(data)
            out.fd.sync()
        }
        try {
            Files.move(temp.toPath(), toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: java.nio.file.AtomicMoveNotSupportedException) {
            Files.move(temp.toPath(), toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    } finally {
        temp.delete()
    }
}

/** [File.writeAtomically] in function form. */
@Throws(IOException::class)
@JvmName("writeFileAtomically")
fun writeAtomically(file: File, data: ByteArray) = file.writeAtomically(data)
