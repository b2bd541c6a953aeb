package com.alvator.v2.webapp

import java.io.File
import java.net.{HttpURLConnection, URL}
import java.nio.file.Files

import com.alvator.v2.zook.ZKTestServer
import com.typesafe.config.ConfigFactory
import org.eclipse.jetty.server.{Server, ServerConnector}
import org.eclipse.jetty.webapp.WebAppContext
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

/**
 * The web application in Jetty on a free local port, as web.xml deploys it, with the back-end
 * stand-ins; the licence service refuses every domain.
 */
object WebAppTest {
  var server: Server = _
  var base: String = _
  val home = Files.createTempDirectory("webapp-test").toFile

  @BeforeClass def start(): Unit = {
    org.apache.log4j.BasicConfigurator.configure()
    org.apache.log4j.Logger.getRootLogger.setLevel(org.apache.log4j.Level.WARN)
    val users = new File(home, "users.properties")
    Files.write(users.toPath, ("bob=" + sha1("secret") + ",bob@example.com,users\n").getBytes("UTF-8"))
    ZKTestServer.start() // the shared test ZooKeeper; its ~/.alvator/zookeeper.properties names test1
    System.setProperty("elixir.ambience.domains.0", "test1")
    System.setProperty("elixir.ambience.users-file", users.getPath)
    System.setProperty("elixir.ambience.repository", new File(home, "repository").getPath)
    System.setProperty("elixir.ambience.mail-folder", new File(home, "mail").getPath)
    ConfigFactory.invalidateCaches()

    server = new Server()
    val connector = new ServerConnector(server)
    connector.setHost("127.0.0.1")
    server.addConnector(connector)
    val context = new WebAppContext("004_alvator/src/main/webapp", "/webapps")
    context.setParentLoaderPriority(true)
    server.setHandler(context)
    server.start()
    base = s"http://127.0.0.1:${connector.getLocalPort}/webapps"
  }

  @AfterClass def stop(): Unit = server.stop()

  def sha1(s: String) = java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")).map(b => f"${b & 0xff}%02x").mkString

  case class Reply(code: Int, location: String, cookies: List[String], body: String)

  def request(path: String, form: Option[String] = None): Reply = {
    val c = new URL(base + path).openConnection.asInstanceOf[HttpURLConnection]
    c.setInstanceFollowRedirects(false)
    form foreach { f =>
      c.setRequestMethod("POST")
      c.setDoOutput(true)
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
      c.getOutputStream.write(f.getBytes("UTF-8"))
    }
    val code = c.getResponseCode
    val in = if (code >= 400) c.getErrorStream else c.getInputStream
    val body = Option(in).map(i => scala.io.Source.fromInputStream(i, "UTF-8").mkString).getOrElse("")
    import scala.collection.JavaConverters._
    val cookies = Option(c.getHeaderFields.get("Set-Cookie")).map(_.asScala.toList).getOrElse(Nil)
    Reply(code, c.getHeaderField("Location"), cookies, body)
  }
}

class WebAppTest {
  import WebAppTest._

  @Test def staticPage(): Unit = {
    val r = request("/index.html")
    assertEquals(200, r.code)
    assertTrue(r.body.contains("<h1>webapps</h1>"))
  }

  @Test def editorTemplateIsFoundInTheWebApp(): Unit =
    assertTrue(new File(com.alvator.v2.webapp.domain.DomainController.getRealPath("/ed/editor.html")).isFile)

  @Test def alive(): Unit = assertEquals(200, request("/alive").code)

  @Test def domainRoutingStopsAtTheLicence(): Unit = {
    val r = request("/do/test1/po/index.html")
    assertEquals(307, r.code)
    assertTrue(r.location, r.location.endsWith("/webapps/li/test1"))
  }

  @Test def unknownDomainIsForbidden(): Unit = assertEquals(403, request("/do/nowhere/po/index.html").code)

  @Test def licencePageRefusesToDeploy(): Unit = {
    val r = request("/li/test1")
    assertEquals(200, r.code)
    assertTrue(r.body.contains("Deploying a licence is switched off."))
    assertEquals(200, request("/li/test1", Some("licence=anything")).code)
  }

  @Test def logonRefusesAWrongPassword(): Unit = {
    val r = request("/id/test1", Some("username=bob&password=wrong"))
    assertEquals(200, r.code)
    assertTrue(r.body.contains("The user name or password is not correct."))
    assertTrue(r.cookies.isEmpty)
  }

  @Test def logonSetsTheTokenCookies(): Unit = {
    val r = request("/id/test1", Some("username=bob&password=secret&ret=/webapps/do/test1/po/index.html"))
    assertEquals(307, r.code)
    assertEquals("/webapps/do/test1/po/index.html", r.location.replaceFirst("^http://[^/]+", ""))
    assertTrue(r.cookies.toString, r.cookies.exists(_.startsWith("elx.token.test1=test1:")))
  }
}
