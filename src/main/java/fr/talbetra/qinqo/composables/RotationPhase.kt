/*
 * Declares four rotation phases: idle, starting, running and stopping.
 */
package fr.talbetra.qinqo.composables

enum class RotationPhase {
    Idle,
    Starting,
    Running,
    Stopping
}
