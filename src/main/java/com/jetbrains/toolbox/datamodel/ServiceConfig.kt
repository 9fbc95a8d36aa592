package com.jetbrains.toolbox.datamodel

// What a service needs to connect a new instance
interface ServiceConfig
