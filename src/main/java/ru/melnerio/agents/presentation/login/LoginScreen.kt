/*
 * Renders a login form whose field values, error text and submit state all come from
 * LoginViewModel's state flow. Edits and the submit click go straight back to the view model's
 * handlers, so the screen holds no form state of its own. Leaving the screen happens in one of two
 * ways: the back button calls onBack directly, while a successful login is seen as state.loggedIn
 * becoming true, which triggers onLoggedIn from an effect. All three inputs share the private
 * LoginField composable, which draws a placeholder behind an undecorated text field.
 */
package ru.melnerio.agents.presentation.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BubbleChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.melnerio.agents.R
import ru.melnerio.agents.ui.components.MelnerioTextButton
import ru.melnerio.agents.ui.components.PrimaryButton
import ru.melnerio.agents.ui.theme.MelnerioGradients
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.errorC
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.surface
import ru.melnerio.agents.ui.theme.surfaceContainer

/**
 * Экран входа: адрес платформы + логин/пароль. После успешного входа вызывается [onLoggedIn].
 */
@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Each new state the view model emits recomposes the form, and collection pauses while the
    // lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on loggedIn, so the effect restarts only when the flag changes, and onLoggedIn runs
    // once per change to true instead of on every recomposition. If loggedIn is already true when
    // the screen enters composition, onLoggedIn runs immediately.
    LaunchedEffect(state.loggedIn) { if (state.loggedIn) onLoggedIn() }

    // Modifiers after verticalScroll apply to the scrolled content, so imePadding adds the
    // keyboard height below the content and lets the user scroll the lower fields and button above
    // an open keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(surface)
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description is null, which marks the icon as decorative for accessibility
        // services.
        Icon(Icons.Filled.BubbleChart, null, Modifier.size(56.dp), tint = primary)
        Text(
            stringResource(R.string.login_title),
            Modifier.padding(top = 16.dp),
            style = MelnerioType.displayLg.copy(brush = MelnerioGradients.titleText),
            textAlign = TextAlign.Center,
        )
        Text(
            stringResource(R.string.login_subtitle),
            Modifier.padding(top = 8.dp, bottom = 28.dp),
            style = MelnerioType.bodyMd,
            color = onSurfaceVariant,
            textAlign = TextAlign.Center,
        )

        // The server placeholder is a literal rather than a string resource, and the Uri keyboard
        // type offers URL-friendly keys.
        LoginField(
            value = state.server,
            placeholder = "https://platform.example:9443",
            onValueChange = viewModel::onServer,
            keyboardType = KeyboardType.Uri,
        )
        Box(Modifier.padding(top = 12.dp)) {
            LoginField(
                value = state.login,
                placeholder = stringResource(R.string.login_login),
                onValueChange = viewModel::onLogin,
            )
        }
        Box(Modifier.padding(top = 12.dp)) {
            // PasswordVisualTransformation masks only what is drawn; state.password and onPassword
            // still carry the plain text.
            LoginField(
                value = state.password,
                placeholder = stringResource(R.string.login_password),
                onValueChange = viewModel::onPassword,
                keyboardType = KeyboardType.Password,
                visualTransformation = PasswordVisualTransformation(),
            )
        }

        // The error line takes up space only while state.error is non-null.
        state.error?.let {
            Text(
                it, Modifier.padding(top = 12.dp),
                style = MelnerioType.bodyMd, color = errorC, textAlign = TextAlign.Center,
            )
        }

        // The label shows the submitting text while loading, and whether the button can be pressed
        // depends only on state.canSubmit.
        PrimaryButton(
            text = stringResource(if (state.loading) R.string.login_submitting else R.string.login_submit),
            enabled = state.canSubmit,
            modifier = Modifier.padding(top = 24.dp),
            onClick = viewModel::submit,
        )
        Box(Modifier.padding(top = 12.dp)) {
            MelnerioTextButton(
                text = stringResource(R.string.common_back),
                onClick = onBack,
                color = onSurfaceVariant,
            )
        }
    }
}

/**
 * Single-line input styled as a card; keyboardType and visualTransformation default to plain text
 * with no masking.
 */
@Composable
private fun LoginField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MelnerioShape.card)
            .background(surfaceContainer)
            .border(1.dp, glassStroke, MelnerioShape.card)
            .padding(horizontal = 16.dp, vertical = 16.dp),
    ) {
        // Box stacks its children, so the placeholder sits under the text field and disappears
        // once the first character is typed. Because it is a plain Text, the password placeholder
        // is never masked.
        if (value.isEmpty()) {
            Text(placeholder, style = MelnerioType.bodyLg, color = outline)
        }
        // BasicTextField has no decoration, so the Box above supplies the background, border, clip
        // shape and inner padding.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = MelnerioType.bodyLg.copy(color = onSurface),
            singleLine = true,
            cursorBrush = SolidColor(primary),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            visualTransformation = visualTransformation,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
