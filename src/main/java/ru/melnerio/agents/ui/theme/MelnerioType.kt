/*
 * Defines the app's fixed text styles as Compose TextStyle values, each setting font family, size,
 * weight and line height, and some also setting letter spacing. The two bold variants are made
 * with copy from a base style, so they keep its size and line height. MelnerioTypography maps six
 * of these styles into Material 3 Typography slots; bodyLgBold, codeSm and codeSmBold have no slot
 * and are reached only through MelnerioType.
 */
package ru.melnerio.agents.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object MelnerioType {

    /**
     * The negative tracking tightens large text: -0.8sp is -0.02 em at 40sp, and headlineMd's
     * -0.24sp is -0.01 em at 24sp.
     */
    val displayLg: TextStyle = TextStyle(
        fontFamily = Inter,
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 48.sp,
        letterSpacing = (-0.8).sp,
    )

    val headlineMd: TextStyle = TextStyle(
        fontFamily = Inter,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 32.sp,
        letterSpacing = (-0.24).sp,
    )

    val headlineSm: TextStyle = TextStyle(
        fontFamily = Inter,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 24.sp,
    )

    val bodyLg: TextStyle = TextStyle(
        fontFamily = Inter,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 24.sp,
    )

    /**
     * Only the weight changes, and SemiBold resolves to Inter's 600 instance.
     */
    val bodyLgBold: TextStyle = bodyLg.copy(fontWeight = FontWeight.SemiBold)

    val bodyMd: TextStyle = TextStyle(
        fontFamily = Inter,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 20.sp,
    )

    /**
     * Positive tracking of 0.6sp is 0.05 em at this 12sp size.
     */
    val labelCaps: TextStyle = TextStyle(
        fontFamily = Inter,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 16.sp,
        letterSpacing = 0.6.sp,
    )

    /**
     * JBMono declares only Normal and SemiBold, so this style and codeSmBold use its only two
     * instances.
     */
    val codeSm: TextStyle = TextStyle(
        fontFamily = JBMono,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 18.sp,
    )

    val codeSmBold: TextStyle = codeSm.copy(fontWeight = FontWeight.SemiBold)
}
