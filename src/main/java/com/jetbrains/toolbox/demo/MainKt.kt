package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

private val snackbarLambda: @Composable() (SnackbarData) -> Unit =
    { data -> DismissableSnackbar(data) }

private val snackbarHostLambda: @Composable() (SnackbarHostState) -> Unit =
    { hostState -> SnackbarHost(hostState, snackbar = snackbarLambda) }
