/*
 * Waits for the CameraX provider future through its blocking get and returns the provider.
 */
package fr.talbetra.qinqo.composables

import androidx.camera.lifecycle.ProcessCameraProvider

import com.google.common.util.concurrent.ListenableFuture

internal suspend fun awaitCameraProvider(
    cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
): ProcessCameraProvider = cameraProviderFuture.get()
