/*
 * Names the three onboarding screens the view model switches between.
 */
package ru.melnerio.agents.presentation.onboarding

enum class OnboardingStage { WELCOME, SCANNER, MANUAL }
