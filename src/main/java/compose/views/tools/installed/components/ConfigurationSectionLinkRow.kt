/*
 * Draws one link button whose caption is slot 1 of a label table, translated through i18n. Its
 * click action is a VM-options opener built from the row's statistics, application, tool and
 * OS-integration references. The label table is decoded once per companion load, by the same
 * length-prefixed, XOR-based scheme as the column content. It uses its own key, initial segment
 * length, single-character mask and position masks.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

internal class ConfigurationSectionLinkRow(
	private val i18n:I18n,
	private val statisticsManager:StatisticsManager,
	private val applicationManager:ApplicationManager,
	private val tool:ApplicationManagerModelLocalEntryModel,
	private val osIntegration:OSIntegrationManager,
){
	@Composable
	operator fun invoke(scope:RowScope){
		LinkButton(
			i18n.tr(
				labels[1]
			),
			ConfigurationSectionOpenVmOptions(
				statisticsManager,
				applicationManager,
				tool,
				osIntegration
			)
		)
	}
	
	private companion object{
		val labels=decodeAll("")
		
		// Splits the packed text into segments, each prefixed by its length, and decodes them
		private fun decodeAll(packed:String):Array<String?>{
			val result=Array<String?>(3) { "" }
			var index=0
			var segmentLength='\u0016'.code
			var position=-1
			while(true){
				position++
				result[index++]=decode(124,unmask(packed.substring(position, minOf(position + segmentLength, packed.length))))
				position+=segmentLength
				if(position>=packed.length){
					break
				}
				// The loop stops once position reaches the end of the text; a segment cut short by
				// the end is taken as is, thanks to minOf.
				segmentLength=packed[position].code
			}
			return result
		}
		
		private fun unmask(text:String):CharArray{
			val chars=text.toCharArray()
			if(chars.size == 1){
				chars[0]=(chars[0].code xor 0x38).toChar()
			}
			return chars
		}
		
		private fun decode(key:Int,chars:CharArray):String{
			for(i in chars.indices){
				val mask=when(i%7){
					0->125
					1->26
					2->82
					3->20
					4->37
					5->74
					else->56
				}
				chars[i]=(chars[i].code xor (key xor mask)).toChar()
			}
			return String(chars).intern()
		}
	}
}
