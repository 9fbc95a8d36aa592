/*
 * Shows the bundled third-party library list as a scrollable column under the view header. The
 * JSON is read from a classpath resource and parsed once per composition. Each entry is shown as
 * its toString text. Once on entry, if the previous screen is Settings, that screen object's tab
 * is set to About and its highlighted field is cleared.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.parseThirdPartyLibraries

import components.layout.VerticalScrollable
import components.layout.ViewHeader

import compose.components.form.FormFields
import compose.views.settings.SettingsTabs

import navigation.Screen
import navigation.localNavigator

import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun ThirdParty() {
    val navigator = localNavigator.current
    // The effect below keys on Unit, so it only sees the value read during the first composition.
    val prevScreen = navigator.previousScreen.collectAsState().value
    val thirdPartyLibraries = remember {
        // With no keys, remember parses only once. If the first resource is absent, the second
        // name is tried. If both are absent, readAllBytes is called on null and throws.
        parseThirdPartyLibraries(String(Thread.currentThread().contextClassLoader.let { it.getResourceAsStream(thirdPartyLibrariesResource) ?: it.getResourceAsStream("third-party-libraries.json") }.readAllBytes()))
    }

    // The LazyColumn and the scrollbar adapter share this state, so the scrollbar tracks the list
    // position.
    val listState = rememberLazyListState()

    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        ViewHeader()

        VerticalScrollable(rememberScrollbarAdapter(listState), modifier = Modifier.fillMaxSize()) {
            LazyColumn(
                modifier = Modifier.padding(PaddingValues(horizontal = APP_HORIZONTAL_PADDING)),
                state = listState
            ) {
                itemsIndexed(thirdPartyLibraries) { index, library ->
                    Text(library.toString())
                    // Dividers go only between entries: with 3 libraries, after indexes 0 and 1
                    // but not 2.
                    if (index < thirdPartyLibraries.lastIndex) {
                        Divider()
                    }
                }
            }
        }
    }

    LaunchedEffect(Unit) {
        if (prevScreen is Screen.Settings) {
            prevScreen.selectedTab = SettingsTabs.About
            prevScreen.highlightedField = FormFields.None
        }
    }
}

/**
 * This is the first resource name looked up, ahead of the fixed fallback name.
 */
private val thirdPartyLibrariesResource: String =
    "еЁЎКЬЧаЪЗЙщуфэьящлижкщшчсцx6гЗлцхсцXНФСчви68МЛКПнцФЩяЩцяифЫсцРХк¤уНсялгхЛспчпифшАСнссхАЕцаЙШНЩнкЗл¤Ы69ЦрйтМсчКхстЙСнцФяыямфййЧцштцИСУЪйтЙнлОнлКйпИуСцСусЯШ8ОЩиМСГНаП©ТУ¦ссял4НФвувсцаСакбЕаХлкзхнзшцх©дж§гСцжлиикИСиЬцЙИиГНбкохцсьйкцяхмжлаИфисясчмввнэШсЫнфбскЪфХхдтzGПЪрцлТкЛйухчИйТЛЪ6ЗЕцпхдчШЕймрснфсО3"
