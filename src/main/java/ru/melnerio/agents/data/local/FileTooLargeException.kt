package ru.melnerio.agents.data.local

import java.io.IOException

/** Файл больше [maxBytes] байт. */
class FileTooLargeException(val maxBytes: Long) : IOException("File is larger than $maxBytes bytes")
