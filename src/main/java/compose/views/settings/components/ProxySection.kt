package compose.views.settings.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localSettingsManager

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.FormFields
import compose.components.form.formField

private val strings = arrayOf(
    "lFyjPk",
    "V{,)Qn)q )=)\\=v\"`3`2$u+}*%2,`>(h4!$g5}*%c&>1a!$06~6/ctm",
    "T=!4Uty",
    "T=!4Uty1RoT=}2!",
    "URz',!s7lFsW!vtU\"/",
    "0{\"0page",
    "lVk!i\"a<=q1<|*&*p1y,\"c<^=e&]F+RS:#D+Wd+Z+}+Wc$k'",
    "?~4DWh/ is3}D h 9ST~4$Wczp",
    "'7q,y&y2*2<3a1p5nzp",
    "%Hwzp",
)

/** Collapsible settings section for turning the proxy on and off and configuring it. */
@Composable
fun ProxySection(
    onClick: () -> Unit,
    columnModifier: Modifier = Modifier,
    expanded: Boolean = false,
) {
    val settingsManager = localSettingsManager.current
    val settings by settingsManager.settings.collectAsState()
    val osIntegrationManager = localOsIntegration.current
    val i18n = localI18n.current

    val proxyTypeDescriptions = mapOf(
        ProxyType.SYSTEM to i18n.tr(strings[9]),
        ProxyType.AUTOMATIC to i18n.tr(strings[3]),
        ProxyType.HTTP to i18n.tr(strings[1]),
        ProxyType.SOCKS to i18n.tr(strings[4]),
    )

    CollapsibleSection(
        title = i18n.tr(strings[2]),
        isExpanded = expanded,
        onClick = onClick,
    ) {
        Column(
            modifier = columnModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val previousType = if (settings.proxy.type == ProxyType.DISABLED) {
                // Show system proxy settings as default option
                ProxyType.SYSTEM
            } else {
                settings.proxy.type
            }

            BooleanPreference(
                text = if (settings.proxy.enabled) i18n.tr(strings[4]) else i18n.tr(strings[8]),
                checked = settings.proxy.enabled,
                onCheckedChange = proxyEnabledChanged(settingsManager, previousType),
                modifier = if (settings.proxy.enabled) Modifier else Modifier.formField(FormFields.Proxy)
            )

            FadeInOut(
                visible = settings.proxy.enabled,
                hideAnimation = collapseOnHide(this@CollapsibleSection),
            ) {
                proxyDetailsContent(settings, previousType, proxyTypeDescriptions, i18n, settingsManager)
            }

            Box(
                modifier = Modifier.animateContentSize(defaultTween()),
                contentAlignment = Alignment.TopStart,
            ) {
                FadeInOut(
                    visible = settings.proxy.enabled && previousType == ProxyType.SYSTEM,
                    hideAnimation = systemProxyHidden(this@CollapsibleSection),
                ) {
                    systemProxyContent(i18n, osIntegrationManager)
                }

                FadeInOut(
                    visible = settings.proxy.enabled && previousType == ProxyType.AUTOMATIC,
                    hideAnimation = automaticProxyHidden(this@CollapsibleSection),
                ) {
                    automaticProxyContent(i18n, settings, settingsManager)
                }

                FadeInOut(
                    visible = settings.proxy.enabled && (previousType == ProxyType.HTTP || previousType == ProxyType.SOCKS),
                    hideAnimation = manualProxyHidden(this@CollapsibleSection),
                ) {
                    manualProxyContent(i18n, settings, settingsManager)
                }
            }

            var url by remember { mutableStateOf("") }

            FadeInOut(
                visible = settings.proxy.enabled,
            ) {
                proxyErrorContent(i18n, settings, settingsManager, url) { url = it }
            }
        }
    }
}
