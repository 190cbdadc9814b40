/*
 * Loads two variable font resources and exposes each one as a FontFamily of fixed weight
 * instances. It then maps the MelnerioType styles into the Material 3 Typography that
 * MelnerioTheme installs. The file-level opt-in is required because FontVariation settings are
 * experimental text API.
 */
@file:OptIn(ExperimentalTextApi::class)

package ru.melnerio.agents.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

import ru.melnerio.agents.R

/**
 * All three entries load the same variable file but pin its wght axis to match the declared
 * FontWeight, so a Bold style renders the 700 instance. An undeclared weight such as Medium is
 * matched to one of these entries rather than interpolated.
 */
val Inter: FontFamily = FontFamily(
    Font(
        resId = R.font.inter_variable,
        weight = FontWeight.Normal,
        variationSettings = FontVariation.Settings(FontVariation.weight(400)),
    ),
    Font(
        resId = R.font.inter_variable,
        weight = FontWeight.SemiBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(600)),
    ),
    Font(
        resId = R.font.inter_variable,
        weight = FontWeight.Bold,
        variationSettings = FontVariation.Settings(FontVariation.weight(700)),
    ),
)

/**
 * Only 400 and 600 are declared, so a Bold request falls back to the nearest of these two.
 */
val JBMono: FontFamily = FontFamily(
    Font(
        resId = R.font.jetbrains_mono_variable,
        weight = FontWeight.Normal,
        variationSettings = FontVariation.Settings(FontVariation.weight(400)),
    ),
    Font(
        resId = R.font.jetbrains_mono_variable,
        weight = FontWeight.SemiBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(600)),
    ),
)

/**
 * Slots not set here, such as titleLarge or labelSmall, keep Material's default styles and
 * therefore do not use Inter.
 */
val MelnerioTypography: Typography = Typography(
    displayLarge = MelnerioType.displayLg,
    headlineMedium = MelnerioType.headlineMd,
    headlineSmall = MelnerioType.headlineSm,
    bodyLarge = MelnerioType.bodyLg,
    bodyMedium = MelnerioType.bodyMd,
    labelMedium = MelnerioType.labelCaps,
)
