package com.alvator.data.universe
package repository

import scala.xml._
import com.alvator.arch.Elixir
import com.alvator.data2.Data2Constants
import com.alvator.data2.DataSourceManager
import com.alvator.v2.repository.FileObject
import com.alvator.v2.repository.Repository
import com.alvator.v2.XMLUtil._
import com.alvator.arch.Tree

object RepositoryUniverse {
  val name = "repository"
  
  val repository:Repository = Elixir.get(classOf[Repository])
  val dsm = Elixir.get(classOf[DataSourceManager])

  def newUniverse(file: FileObject): Universe = new RepositoryUniverse(new Tree.Immutable.Tree[Table](), Nil, new UniverseConfiguration(false), file)

  def load(xml: Elem, file: FileObject): Universe = {
    val configuration = UniverseConfiguration(childOrFail(xml, "config"))
    val tableTree = (new TableTreeLoader(RepositoryTable)).load(childOrFail(xml, "tables"))
    val access = xml \ "access" map (Access(_)) toList;
    
    new RepositoryUniverse(tableTree, access, configuration, file)
  }
}

class RepositoryUniverse(val fullTableTree:Tree[Table], val access:List[Access], val configuration:UniverseConfiguration, val file:FileObject) 
    extends Universe {
  def tableTree():Tree[Table] = {
    fullTableTree.filter(isUseable(_)).toTree
  }
  
  val universeType = RepositoryUniverse.name
  val snapshot = file.lastModified
  def isCurrent(): Boolean = snapshot == file.lastModified
  
  def xml(): Elem = {
      <universe xmlns:ds={Data2Constants.NS_DATASOURCE.getURI} version="1" type={universeType}>
      {configuration.xml}
      {(new TableTreeSaver(RepositoryTable)).save(fullTableTree)}
      {access map (_ xml)}
    </universe> 
  }
}
