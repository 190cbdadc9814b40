package ru.melnerio.agents.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.secondary
import ru.melnerio.agents.ui.theme.statusOnline

/** Группы: 1 — комментарий, 2 — строка, 3 — число, 4 — слово (ключевое, если есть в [keywords]). */
private val codeToken = Regex(
    """(//.*|#.*|/\*[\s\S]*?\*/)|("(?:\\.|[^"\\\n])*"|'(?:\\.|[^'\\\n])*')|\b(\d+(?:\.\d+)?)\b|\b([A-Za-z_]\w*)\b"""
)

private val keywords = setOf(
    "fun", "val", "var", "class", "object", "interface", "enum", "data", "override", "suspend",
    "if", "else", "when", "for", "while", "do", "return", "break", "continue", "try", "catch",
    "finally", "throw", "import", "package", "from", "as", "is", "in", "new", "this", "self",
    "def", "function", "const", "let", "async", "await", "lambda", "public", "private",
    "protected", "static", "void", "int", "struct", "type", "export", "default", "extends",
    "implements", "true", "false", "null", "None", "True", "False",
)

/** Простая подсветка кода: ключевые слова, строки, числа, комментарии. */
fun highlightCode(code: String): AnnotatedString = buildAnnotatedString {
    withStyle(SpanStyle(color = onSurface)) {
        var last = 0
        for (m in codeToken.findAll(code)) {
            val color = when {
                m.groups[1] != null -> outline
                m.groups[2] != null -> statusOnline
                m.groups[3] != null -> secondary
                m.value in keywords -> primary
                else -> null
            }
            append(code.substring(last, m.range.first))
            if (color != null) withStyle(SpanStyle(color = color)) { append(m.value) } else append(m.value)
            last = m.range.last + 1
        }
        append(code.substring(last))
    }
}
