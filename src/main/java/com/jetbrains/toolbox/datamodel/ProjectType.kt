package com.jetbrains.toolbox.datamodel

// Local: a project on this machine; Space: a project of a connected team-collaboration organisation
enum class ProjectType { Local, Space }
