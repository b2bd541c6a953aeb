/*
 * Maps file extensions to MIME types and back, and supplies an icon per type, reading all of it
 * from the DomainKeeper tree under /module/filetype. The extension-to-type map and the type list
 * are read once at construction. Reverse extensions, icon bytes and decoded icons are fetched on
 * first request and cached in hash maps. When a type has no icon data, the octet-stream type's
 * data is used instead, and failing that a PNG bundled next to the class.
 */
package com.alvator.v2.arch

import com.alvator.arch.IMimeInfo
import com.alvator.v2.LoggingHelper
import com.alvator.v2.ARM._
import com.alvator.v2.RichIO._
import com.alvator.v2.zook.DomainKeeper

import javax.imageio.ImageIO

import javax.swing.ImageIcon

import java.io.ByteArrayInputStream

import scala.collection.mutable.HashMap

//~--- classes ----------------------------------------------------------------

class MimeInfo( val dk : DomainKeeper ) extends IMimeInfo with LoggingHelper {
  private val icons         = new HashMap[MimeType, ImageIcon]
  private val iconData      = new HashMap[MimeType, Array[Byte]]
  private val ext2mt        = loadExtensions
  private val mt2ext        = new HashMap[MimeType, String]
  /**
   * Declared before default, which decodes it, and before any icon lookup, because loadIconData
   * returns it when the default type has no stored icon.
   */
  val         defaultData   = loadDefaultIconData
  val         default       = image( defaultData )
  val         mimeTypes     = loadMimeTypes

  def mimeType( ext : String ) : Option[MimeType] = ext2mt.get( ext )
  def icon( mt : MimeType )    = icons.getOrElseUpdate( mt, loadIcon( mt ))
  def iconData( mt : MimeType ) : Array[Byte] = iconData.getOrElseUpdate( mt, loadIconData( mt ))

  /**
   * Caches the first answer for each type, including the fallback unknown, so later changes in the
   * tree are not re-read.
   */
  def extension( mt : MimeType ) : String = mt2ext.getOrElseUpdate(
    mt, dk.getText( "/module/filetype/mime/" + mt.value + "/ext" ).getOrElse( "unknown" ))

  def extensions() : Map[String, MimeType] = Map.empty ++ ext2mt

  /**
   * An unmapped extension yields the string application/octet-stream.
   */
  def getMimeType( ext : String ) = mimeType( ext ).getOrElse( MimeInfo.DefaultMimeType ).value
  def getExtension( mt : String ) = extension( MimeType( mt ))

  /**
   * ====================================================================
   * ==== private section ===============================================
   * ====================================================================
   */
  //~--- methods --------------------------------------------------------------

  private def loadExtensions() : Map[String, MimeType] = {
    val path      = "/module/filetype/extension"
    val pathSlash = path + "/"

    // An extension whose node has no text is dropped, because the inner generator over an empty
    // Option yields nothing.
    Map.empty ++ ( for ( ext <- dk.getChildren( path );
                        mime <- dk.getText( pathSlash + ext ))
                    yield {
      ( ext, MimeType( mime ))
    })
  }

  /**
   * Only the application, image and text branches are listed, in that order.
   */
  private def loadMimeTypes() : List[MimeType] = {
    val path = "/module/filetype/mime"

    ( loadMimeTypes( path, "application" ) ::: loadMimeTypes( path, "image" )
     ::: loadMimeTypes( path, "text" ))
  }

  private def loadMimeTypes( path : String, name : String ) : List[MimeType] = {
    val nameSlash = name + "/"
    ( for ( mt <- dk.getChildren( path + "/" + name )) yield MimeType( nameSlash + mt )).toList
  }

  private def loadIcon( mimeType : MimeType ) = image( loadIconData( mimeType ))

  private def loadIconData( mimeType : MimeType ) : Array[Byte] =
    {
      val path = "/module/filetype/mime/" + mimeType + "/[icon]"

      dk.getData( path ) match {
        case Some( bs ) =>
          bs
        case _ =>
          // Ends the recursion: the default type with no stored data takes the bundled image
          // instead of calling itself again.
          if ( mimeType == MimeInfo.DefaultMimeType ) {
            return defaultData
          }

          warn( "Can't load icon data from " + path )
          loadIconData( MimeInfo.DefaultMimeType )
      }
    }

  private def loadDefaultIconData() = run { withCleanup =>
    // The resource name is relative to this class's package, and the stream is registered with
    // withCleanup for the duration of the read.
    val is = withCleanup manage getClass.getResourceAsStream( "octet-stream.png" )

    is.contents

  }

  private def image( data : Array[Byte] ) =
    new ImageIcon( ImageIO.read( new ByteArrayInputStream( data )))
}

object MimeInfo {

  /**
   * The canonical type for files whose type could not be determined.
   */
  val DefaultMimeType = MimeType( "application/octet-stream" )
}

case class MimeType( val value : String ) { override def toString = value }
