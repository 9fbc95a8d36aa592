/*
 * Names the main page's tabs; Storage starts on Tools.
 */
package com.jetbrains.toolbox

enum class Tab { Tools, Projects, Services }
