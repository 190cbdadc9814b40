/*
 * Turns agent markdown into a styled AnnotatedString and shows it in a Compose Text.
 * markdownToAnnotated works line by line: it spots a heading, bullet or quote prefix, rewrites the
 * line and may wrap it in one style for the whole line. appendInline then scans the line with
 * inlineToken and styles each match. Bold and italic content goes back through appendInline, so
 * nested spans stack, while code and link labels are added as plain text. Every pushStyle or
 * pushLink needs a matching pop.
 */
package ru.melnerio.agents.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.surfaceContainerHighest

/**
 * Markdown-рендеринг для текстов агентов.
 *
 * Сводит в AnnotatedString заголовки, списки, цитаты, инлайн-код, жирный и курсив,
 * а также ссылки — кликабельные (LinkAnnotation, подчёркнуты и в акцентном цвете).
 */

private val inlineToken =
    Regex("""`[^`\n]+`|\*\*[^*\n]+\*\*|__[^_\n]+__|\*[^*\s][^*\n]*\*|\[[^\]\n]+]\([^)\s]+\)|https?://[^\s<>"]+""")

/**
 * Only backtick spans use this, and their content is not parsed further.
 */
private val codeStyle = SpanStyle(
    fontFamily = FontFamily.Monospace,
    fontSize = 0.92.em,
    background = surfaceContainerHighest
)
private val boldStyle = SpanStyle(fontWeight = FontWeight.Bold)
private val italicStyle = SpanStyle(fontStyle = FontStyle.Italic)

/**
 * When pressed, a link keeps its underline and fades to alpha 0.7.
 */
private val linkStyles = TextLinkStyles(
    style = SpanStyle(
        color = primary,
        textDecoration = TextDecoration.Underline
    ),
    pressedStyle = SpanStyle(
        color = primary.copy(alpha = 0.7f),
        textDecoration = TextDecoration.Underline
    )
)

@Composable
fun MarkdownText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Parsing runs again only when text changes, because style and color are applied by Text and
    // do not affect the cached string.
    val annotated = remember(text) { markdownToAnnotated(text) }
    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        style = style
    )
}

/** Преобразует markdown-текст в AnnotatedString: заголовки, списки, цитаты, инлайн-форматирование, ссылки. */
fun markdownToAnnotated(text: String): AnnotatedString = buildAnnotatedString {
    // Splitting on '\n' keeps empty lines, so blank lines and a trailing newline survive the round
    // trip.
    val lines = text.split('\n')
    lines.forEachIndexed { index, rawLine ->
        var line = rawLine
        var lineStyle: SpanStyle? = null

        // A space must follow the hashes, so "#Title" and "####### x" stay plain text.
        val heading = Regex("""^(#{1,6})\s+(.*)$""").find(line)
        val bullet = Regex("""^(\s*)[-*+]\s+(.*)$""").find(line)

        when {
            heading != null -> {
                // Заголовок — жирным, шрифт чуть крупнее
                line = heading.groupValues[2]
                lineStyle = SpanStyle(
                    fontWeight = FontWeight.Bold,
                    fontSize = (if (heading.groupValues[1].length <= 2) 1.15 else 1.05).em
                )
            }
            bullet != null -> {
                // Маркированный список
                line = bullet.groupValues[1] + "• " + bullet.groupValues[2]
            }
            // Only the exact "> " prefix counts, and only one level is removed, so ">text" stays
            // as it is.
            line.startsWith("> ") -> {
                // Цитата — курсив
                line = "▍ " + line.removePrefix("> ")
                lineStyle = italicStyle
            }
        }

        // The line style wraps all inline spans, so bold inside a heading combines with it.
        if (lineStyle != null) pushStyle(lineStyle)
        appendInline(line)
        if (lineStyle != null) pop()
        if (index != lines.lastIndex) append('\n')
    }
}

private fun AnnotatedString.Builder.appendInline(s: String) {
    var lastEnd = 0
    // Matches come left to right without overlap, and the first alternative wins at each position,
    // so "**a**" is read as bold, not italic.
    for (match in inlineToken.findAll(s)) {
        // Обычный текст до совпадения
        if (match.range.first > lastEnd) {
            append(s.substring(lastEnd, match.range.first))
        }
        val token = match.value
        when {
            token.startsWith("`") -> withStyle(codeStyle) {
                append(token.trim('`'))
            }
            token.startsWith("**") || token.startsWith("__") -> withStyle(boldStyle) {
                // The two-character markers are stripped, so "**a `b`**" puts code inside bold.
                appendInline(token.substring(2, token.length - 2))
            }
            token.startsWith("*") -> withStyle(italicStyle) {
                appendInline(token.substring(1, token.length - 1))
            }
            token.startsWith("[") -> {
                val label = token.substringAfter('[').substringBefore(']')
                val url = token.substringAfter('(').substringBeforeLast(')')
                withLink(LinkAnnotation.Url(normalizeUrl(url), linkStyles)) { append(label) }
            }
            else -> {
                // Голый URL: обрезанный хвост добавляется после ссылки обычным текстом
                val clean = token.trimEnd('.', ',', ';', ':', '!', '?', ')')
                val tail = token.substring(clean.length)
                withLink(LinkAnnotation.Url(clean, linkStyles)) { append(clean) }
                if (tail.isNotEmpty()) append(tail)
            }
        }
        // range.last is inclusive, so the next plain-text run starts one character after it.
        lastEnd = match.range.last + 1
    }
    if (lastEnd < s.length) append(s.substring(lastEnd))
}

/** Добавляет https:// к URL без схемы. */
private fun normalizeUrl(url: String): String =
    if (url.startsWith("http://") || url.startsWith("https://")) url else "https://$url"

/**
 * This pairs each push with a pop, so nested spans close in reverse order.
 */
private inline fun AnnotatedString.Builder.withStyle(style: SpanStyle, block: AnnotatedString.Builder.() -> Unit) {
    pushStyle(style); block(); pop()
}

private inline fun AnnotatedString.Builder.withLink(link: LinkAnnotation, block: AnnotatedString.Builder.() -> Unit) {
    pushLink(link); block(); pop()
}
