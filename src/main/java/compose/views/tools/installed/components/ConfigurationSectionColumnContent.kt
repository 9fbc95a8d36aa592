/*
 * Renders a configuration section inside a column: a translated description line, then an entry
 * holding a link row built from the same five references. Label text comes from a companion that
 * splits a packed string into length-prefixed segments and XOR-decodes each one. This happens
 * once, when the companion is first loaded. This composable reads slot 0 of that table.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.form.DescriptionEntry

import org.xnap.commons.i18n.I18n

internal class ConfigurationSectionColumnContent(
	private val i18n:I18n,
	private val statisticsManager:StatisticsManager,
	private val applicationManager:ApplicationManager,
	private val tool:ApplicationManagerModelLocalEntryModel,
	private val osIntegration:OSIntegrationManager,
){
	@Composable
	operator fun invoke(scope:ColumnScope){
		DescriptionEntry(
			i18n.tr(
				labels[0]
			)
		)
		// The row is constructed anew on each recomposition and invoked with the content lambda's
		// receiver scope.
		DescriptionEntry(
			content={
				ConfigurationSectionLinkRow(
					i18n,
					statisticsManager,
					applicationManager,
					tool,
					osIntegration
				)(this)
			}
		)
	}
	
	private companion object{
		val labels=decodeAll("")
		
		// Splits the packed text into segments, each prefixed by its length, and decodes them
		private fun decodeAll(packed:String):Array<String?>{
			val result=Array<String?>(3) { "" }
			var index=0
			// Only the first segment's length comes from this initial value; each later length is
			// read from the character just before its segment, which the next position++ steps
			// over.
			var segmentLength='3'.code
			var position=-1
			while(true){
				position++
				result[index++]=decode(99,unmask(packed.substring(position, minOf(position + segmentLength, packed.length))))
				position+=segmentLength
				if(position>=packed.length){
					break
				}
				segmentLength=packed[position].code
			}
			return result
		}
		
		private fun unmask(text:String):CharArray{
			val chars=text.toCharArray()
			if(chars.size == 1){
				chars[0]=(chars[0].code xor 0x35).toChar()
			}
			return chars
		}
		
		private fun decode(key:Int,chars:CharArray):String{
			for(i in chars.indices){
				val mask=when(i%7){
					0->112
					1->42
					2->34
					3->90
					4->68
					5->112
					else->53
				}
				// Each char is XORed with key XOR a mask chosen by index mod 7, so index 7 reuses
				// the mask of index 0.
				chars[i]=(chars[i].code xor (key xor mask)).toChar()
			}
			return String(chars).intern()
		}
	}
}
