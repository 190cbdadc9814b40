/*
 * Empty class with no members or behavior of its own.
 */
package ru.melnerio.agents;

public final class MelnerioApp_ComponentTreeDeps {
}
