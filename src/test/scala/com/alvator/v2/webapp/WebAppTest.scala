/*
 * Runs the web application from its webapp folder in an embedded Jetty server and drives it over
 * HTTP. Routes behind the licence check are reached by asking the domain router actor directly.
 * Before any test, start writes a users file and a repository folder, creates ZooKeeper nodes of
 * domain test1, sets the system properties the configuration reads, then starts the server; stop
 * deletes those nodes again. request makes one exchange without following redirects, token signs
 * in for a fresh token, and route bypasses the licence. All tests share the server and these
 * files, so writes such as the desktop redirect or added users stay visible to tests that run
 * later.
 */
package com.alvator.v2.webapp

import java.io.File
import java.net.{HttpURLConnection, ServerSocket, URL}
import java.nio.file.Files

import scala.concurrent.Await
import scala.concurrent.duration._

import com.alvator.api.ServiceAPI.AuthenticatedRequest
import com.alvator.arch.{Credentials, Domain, Path, Token}
import com.alvator.http.server.{DataResponse, RedirectResponse, Request, Response}
import com.alvator.v2.webapp.domain.DomainController
import com.alvator.v2.zook.{DomainKeeper, ZKTestServer, ZookHelper}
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
  /**
   * Null until start has run.
   */
  var server: Server = _
  /**
   * Base address including the context path /webapps; request appends each path to it.
   */
  var base: String = _
  /**
   * Holds the users file, the repository and the mail folder; it is created when the object is
   * first used.
   */
  val home = Files.createTempDirectory("webapp-test").toFile

  /**
   * Scala gives the test class a static forwarder for this companion method, which lets JUnit 4
   * run it once before the class's tests.
   */
  @BeforeClass def start(): Unit = {
    org.apache.log4j.BasicConfigurator.configure()
    // WARN keeps the console output of the server short.
    org.apache.log4j.Logger.getRootLogger.setLevel(org.apache.log4j.Level.WARN)
    val users = new File(home, "users.properties")
    // Each user line reads name=lowercase SHA-1 hex of the password, then mail, then groups;
    // addUser appends lines in the same form.
    Files.write(users.toPath, ("bob=" + sha1("secret") + ",bob@example.com,users\n").getBytes("UTF-8"))
    ZKTestServer.start() // the shared test ZooKeeper; its ~/.alvator/zookeeper.properties names test1
    // the DaCapo stand-in serves its repository folder on this port; the domain's content url names it
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    // The same port goes into this property and into the content URL below, so the repository
    // server and the domain name the same address.
    System.setProperty("elixir.ambience.repository-port", port.toString)
    val dk = ZookHelper.forDomain("test1").dk
    // createIfNotExists keeps a node that already exists, which is why stop deletes /url for other
    // tests sharing this server.
    dk.createIfNotExists("/url/repository/content", s"http://localhost:$port/repository/test1", DomainKeeper.Persistent)
    // the file types of the domain (MimeInfo)
    dk.createIfNotExists("/module/filetype/extension/js", "application/javascript", DomainKeeper.Persistent)
    // The MIME type nodes carry no data.
    Seq("application/javascript", "image", "text") foreach (t => dk.createIfNotExists("/module/filetype/mime/" + t, DomainKeeper.Persistent))
    // The user's repository folder gets two files: a.js is used by the search, editor and template
    // tests, and sales.universe is named by the saved map.
    val bob = new File(home, "repository/test1/User/bob")
    bob.mkdirs()
    Files.write(new File(bob, "a.js").toPath, "var a = 1;".getBytes("UTF-8"))
    Files.write(new File(bob, "sales.universe").toPath, "<universe/>".getBytes("UTF-8"))
    // These properties must be set before the configuration is loaded, or the web application
    // would not see the test folders and domain.
    System.setProperty("elixir.ambience.domains.0", "test1")
    System.setProperty("elixir.ambience.users-file", users.getPath)
    System.setProperty("elixir.ambience.repository", new File(home, "repository").getPath)
    System.setProperty("elixir.ambience.mail-folder", new File(home, "mail").getPath)
    // Typesafe Config caches the system properties it has read; clearing the cache makes loads
    // after this point see the properties set above.
    ConfigFactory.invalidateCaches()

    server = new Server()
    val connector = new ServerConnector(server)
    connector.setHost("127.0.0.1")
    server.addConnector(connector)
    // The webapp path is relative to the working folder and is mounted at /webapps.
    val context = new WebAppContext("004_alvator/src/main/webapp", "/webapps")
    // Parent-first loading makes the web application use the classes of the test class path, so
    // objects such as DomainController are the same ones the test calls in route.
    context.setParentLoaderPriority(true)
    server.setHandler(context)
    server.start()
    // getLocalPort gives the port the system chose only once the server has started.
    base = s"http://127.0.0.1:${connector.getLocalPort}/webapps"
  }

  @AfterClass def stop(): Unit = {
    server.stop()
    // the test ZooKeeper is shared: other tests load their own /url into test1
    Seq("/url", "/module", "/admin") foreach (p => ZookHelper.forDomain("test1").dk.delete(p))
  }

  /**
   * Each byte becomes two lowercase hex digits. The mask avoids negative values, so byte -1 gives
   * 255 and "ff".
   */
  def sha1(s: String) = java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")).map(b => f"${b & 0xff}%02x").mkString

  /**
   * Everything needed from one HTTP answer. location is null when the server sends no Location
   * header.
   */
  case class Reply(code: Int, location: String, cookies: List[String], body: String)

  /**
   * With form None the request is a GET; with Some it is a POST carrying that text as the body, of
   * the given content type.
   */
  def request(path: String, form: Option[String] = None, contentType: String = "application/x-www-form-urlencoded", cookie: String = ""): Reply = {
    val c = new URL(base + path).openConnection.asInstanceOf[HttpURLConnection]
    // Redirects are not followed, so tests can see the 307 and its Location.
    c.setInstanceFollowRedirects(false)
    if (cookie.nonEmpty) c.setRequestProperty("Cookie", cookie)
    form foreach { f =>
      // The method and headers must be set before getOutputStream, which opens the connection; the
      // request is complete once getResponseCode is asked.
      c.setRequestMethod("POST")
      c.setDoOutput(true)
      c.setRequestProperty("Content-Type", contentType)
      c.getOutputStream.write(f.getBytes("UTF-8"))
    }
    val code = c.getResponseCode
    // Codes of 400 and above carry their body on the error stream, which may be null, hence the
    // Option.
    val in = if (code >= 400) c.getErrorStream else c.getInputStream
    val body = Option(in).map(i => scala.io.Source.fromInputStream(i, "UTF-8").mkString).getOrElse("")
    import scala.collection.JavaConverters._
    // A missing Set-Cookie header gives an empty list.
    val cookies = Option(c.getHeaderFields.get("Set-Cookie")).map(_.asScala.toList).getOrElse(Nil)
    Reply(code, c.getHeaderField("Location"), cookies, body)
  }

  /** bob's elx.token, from signing in */
  def token(): String = request("/id/test1", Some("username=bob&password=secret")).cookies
    .find(_.startsWith("elx.token=")).get.split(";")(0).substring("elx.token=".length)

  /**
   * The answer of the domain router (behind the licence check of /do/, which no licence passes)
   * to bob's request for /do/<path>.
   */
  def route(method: String, path: String, params: Map[String, String] = Map(), body: String = ""): Response = {
    // Fixed credentials: token "t1" of test1 with the "users" group, not read from any sign-in.
    val creds = Credentials(Token(Domain("test1"), "t1"), "bob", Set("users"), false, false)
    val req = Request(method, Path("/webapps"), Path("/do"), Path(path), params, Map(), Map(), "127.0.0.1", body.getBytes("UTF-8"))
    // Both the ask timeout and the wait are 30 seconds. The cast throws if the router answers with
    // anything other than a Response.
    Await.result(akka.pattern.ask(DomainController.domainRouter, AuthenticatedRequest(creds, req))(30.seconds), 30.seconds).asInstanceOf[Response]
  }

  /**
   * Responses that are not DataResponse read as an empty string.
   */
  def text(r: Response) = r match { case d: DataResponse => new String(d.data, "UTF-8") case _ => "" }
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
    // No licence is valid, so /do/ redirects to the licence page instead of serving the page.
    assertEquals(307, r.code)
    assertTrue(r.location, r.location.endsWith("/webapps/li/test1"))
  }

  /**
   * A domain outside the configured list gets 403 rather than the licence redirect.
   */
  @Test def unknownDomainIsForbidden(): Unit = assertEquals(403, request("/do/nowhere/po/index.html").code)

  @Test def licencePageRefusesToDeploy(): Unit = {
    val r = request("/li/test1")
    assertEquals(200, r.code)
    assertTrue(r.body.contains("Deploying a licence is switched off."))
    // Posting a licence also just shows the page again with 200.
    assertEquals(200, request("/li/test1", Some("licence=anything")).code)
  }

  @Test def logonRefusesAWrongPassword(): Unit = {
    val r = request("/id/test1", Some("username=bob&password=wrong"))
    assertEquals(200, r.code)
    assertTrue(r.body.contains("The user name or password is not correct."))
    // A failed sign-in shows the form again with 200 and sets no cookie.
    assertTrue(r.cookies.isEmpty)
  }

  @Test def logonSetsTheTokenCookies(): Unit = {
    val r = request("/id/test1", Some("username=bob&password=secret&ret=/webapps/do/test1/po/index.html"))
    assertEquals(307, r.code)
    // The scheme and host are stripped so that an absolute or a relative Location compare the
    // same.
    assertEquals("/webapps/do/test1/po/index.html", r.location.replaceFirst("^http://[^/]+", ""))
    assertTrue(r.cookies.toString, r.cookies.exists(_.startsWith("elx.token.test1=test1:")))
  }

  @Test def portalIndexShowsTheLandingPageOrFollowsTheDesktopRedirect(): Unit = {
    val landing = text(route("GET", "/test1/po/index.html"))
    assertTrue(landing, landing.contains("<p class=\"user\">bob</p>"))
    // The first route call must come before this write. The file stays in the repository for every
    // later test.
    Files.write(new File(home, "repository/test1/User/bob/desktop-redirect.txt").toPath, "po/portal.html\n".getBytes("UTF-8"))
    assertEquals("/webapps/do/test1/po/portal.html", route("GET", "/test1/po/index.html") match { case RedirectResponse(url, _) => url })
    val info = text(route("GET", "/test1/po/info.json"))
    assertTrue(info, info.contains("\"username\":\"bob\"") && info.contains("\"basePath\":\"/webapps/do/test1\""))
  }

  @Test def portalSavedSearchesAreKeptInTheUsersRepository(): Unit = {
    val searches = """[{"title":"Scripts","searchType":"filename","searchText":"*.js"}]"""
    // The PUT stores the searches as XML in the user's config folder; the GET must return the same
    // JSON text.
    assertEquals(200, route("PUT", "/test1/po/saved-searches.json", body = searches).code)
    assertTrue(new File(home, "repository/test1/User/bob/config/saved-searches.xml").isFile)
    assertEquals(searches, text(route("GET", "/test1/po/saved-searches.json")))
  }

  @Test def searchFindsFilesByName(): Unit = {
    val found = text(route("GET", "/test1/search/filename", Map("glob" -> "*.js")))
    assertTrue(found, found.contains("\"name\":\"a.js\""))
  }

  @Test def editorPageShowsTheFileInItsMode(): Unit = {
    val page = text(route("GET", "/test1/editor", Map("file" -> "/User/bob/a.js")))
    assertTrue(page, page.contains("<h1>a.js</h1>") && page.contains("data-modename=\"javascript\""))
    // A folder instead of a file is refused with 400.
    assertEquals(400, route("GET", "/test1/editor", Map("file" -> "/User/bob")).code)
  }

  @Test def mapIsSavedToTheRepositoryAndOpensInTheDesigner(): Unit = {
    val t = token()
    val map = """<map version="2" title="World" universe="/User/bob/sales.universe">
      <position type="latlong" latitude="1.5" longitude="103.8" zoom="4"/><header><p>Sales</p></header></map>"""
    // Without a token the save is refused with 401; the token is accepted as a query parameter.
    assertEquals(401, request("/adhoc/map/User/bob/world.map", Some(map), "text/xml").code)
    assertEquals(200, request("/adhoc/map/User/bob/world.map?elx.token=" + t, Some(map), "text/xml").code)
    val saved = new String(Files.readAllBytes(new File(home, "repository/test1/User/bob/world.map").toPath), "UTF-8")
    assertTrue(saved, saved.contains("<header><p>Sales</p></header>"))
    val page = request("/adhoc/map/User/bob/world.map?elx.token=" + t)
    assertEquals(200, page.code)
    assertTrue(page.body, page.body.contains("<h1>world.map</h1>") && page.body.contains("data-mode=\"design\""))
  }

  @Test def imageSnapshotNeedsASignedInUserAndAUrl(): Unit = {
    assertEquals(401, request("/image/").code)
    val r = request("/image/?elx.token=" + token())
    // Once signed in, the missing url gives 400 instead of 401.
    assertEquals(400, r.code)
    assertTrue(r.body, r.body.contains("No url for image snapshot found"))
  }

  @Test def imageSnapshotIsTakenOnlyOfThisWebApplicationsPages(): Unit = {
    val r = request("/image/?url=http%3A%2F%2Fexample.com%2F&elx.token=" + token())
    assertEquals(400, r.code)
    // An outside URL is refused with 400.
    assertTrue(r.body, r.body.contains("Only pages of this web application"))
  }

  /** a user of the users file */
  def addUser(name: String, password: String, groups: String): Unit = Files.write(new File(home, "users.properties").toPath,
    s"$name=${sha1(password)},$name@example.com,$groups\n".getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND)

  @Test def domainManagerSignsInWithTheUserOfZooKeeper(): Unit = {
    // The stored hash is the Base64 SHA-512 of "name:password", kept in the form {sha512:...}.
    val hash = java.util.Base64.getEncoder.encodeToString(java.security.MessageDigest.getInstance("SHA-512").digest("dm:pw".getBytes("UTF-8")))
    ZookHelper.forDomain("test1").dk.createIfNotExists("/admin/user/dm", s"""{"name":"dm","password":"{sha512:$hash}","email":"dm@example.com"}""", DomainKeeper.Persistent)
    val wrong = request("/dm/test1/logon.html", Some("username=dm&password=wrong"))
    assertTrue(wrong.body, wrong.body.contains("Sign in failed.") && wrong.cookies.isEmpty)
    val r = request("/dm/test1/logon.html", Some("username=dm&password=pw"))
    assertTrue(r.location, r.location.endsWith("/webapps/dm/test1/index.html"))
    // Only the name=value part is kept, so the cookie can be sent back in a Cookie header.
    val cookie = r.cookies.find(_.startsWith("elx.dmtoken.test1=")).get.split(";")(0)
    assertTrue(request("/dm/test1/index.html", cookie = cookie).body.contains("<h1>Domain manager test1</h1>"))
    assertEquals("application/javascript", request("/dm/test1/vivace/module/filetype/extension/js", cookie = cookie).body)
    // Signs off with an empty POST. The same cookie afterwards leads to the logon page, with the
    // return path URL-encoded: "/test1/index.html" becomes "%2Ftest1%2Findex.html".
    request("/dm/test1/logoff.html", Some(""), cookie = cookie)
    val after = request("/dm/test1/index.html", cookie = cookie)
    assertTrue(after.location, after.location.endsWith("/webapps/dm/test1/logon.html?ret=%2Ftest1%2Findex.html"))
  }

  @Test def logoffEndsTheTokenAndClearsItsCookies(): Unit = {
    val t = token()
    // Both cookies are sent; the answer must clear each by setting it to an empty value.
    val r = request("/logoff/test1", Some(""), cookie = s"elx.token=$t; elx.token.test1=$t")
    assertTrue(r.location, r.location.endsWith("/webapps/id/test1"))
    assertTrue(r.cookies.toString, Seq("elx.token=;", "elx.token.test1=;").forall(c => r.cookies.exists(_.startsWith(c))))
    // The signed-off token is no longer accepted, so even the missing url is not reached and the
    // answer is 401.
    assertEquals(401, request("/image/?elx.token=" + t).code)
    // The designer's logoff answers 200 instead of redirecting.
    assertEquals(200, request("/logoff/test1/designer-logoff", Some(""), cookie = "elx.token=" + token()).code)
  }

  @Test def designerLogonStopsAtTheLicence(): Unit = {
    val r = request("/id/test1/designer-logon", Some("username=bob&password=secret"))
    assertEquals(400, r.code)
    // Designer sign-in answers 400 with a plain message instead of redirecting to the licence
    // page.
    assertEquals("Domain not licensed", r.body)
  }

  @Test def resetMailsANewPassword(): Unit = {
    addUser("carol", "old", "users")
    assertTrue(request("/id/test1/reset.html", Some("username=carol")).body.contains("A new password has been sent by mail."))
    val mails = new File(home, "mail")
    // listFiles gives null while the mail folder does not exist, which the Option turns into an
    // empty list.
    def mail = Option(mails.listFiles).toList.flatten.filter(_.getName.endsWith("carol@example.com.txt"))
    (1 to 50).takeWhile(_ => mail.isEmpty).foreach(_ => Thread.sleep(100))
    val text = new String(Files.readAllBytes(mail.head.toPath), "UTF-8")
    // The new password is the run of non-space characters after the fixed sentence.
    val password = "The new password of carol is (\\S+)".r.findFirstMatchIn(text).get.group(1)
    assertTrue(text, text.contains("Subject: Password reset\n"))
    // 307 means the new password signs in; a wrong one gets 200 with the form.
    assertEquals(307, request("/id/test1", Some("username=carol&password=" + password)).code)
  }

  @Test def ssoGivesATokenOfAnotherUserToAHolderOfTheFunction(): Unit = {
    // The first account holds the SSOAuthentication group and asks for tokens; the second is an
    // admin account used as a target that must be refused.
    addUser("gate", "pw", "users,SSOAuthentication")
    addUser("root", "pw", "admin")
    val sso = request("/sso/test1/bob", Some("username=gate&password=pw"))
    assertEquals(200, sso.code)
    // 400 rather than 401 shows the returned token signs the other user in.
    assertEquals(400, request("/image/?elx.token=" + sso.body).code) // bob is signed in: only the url is missing
    assertEquals(400, request("/sso/test1/root", Some("username=gate&password=pw")).code)
    // A caller without the SSOAuthentication group is refused with 403.
    assertEquals(403, request("/sso/test1/gate", Some("username=bob&password=secret")).code)
    // The token in the path is turned into a cookie and a redirect to the portal.
    val r = request("/sso/" + sso.body)
    assertTrue(r.location, r.location.endsWith("/webapps/do/test1/po/index.html"))
    assertTrue(r.cookies.toString, r.cookies.exists(_.startsWith("elx.token.test1=" + sso.body)))
  }

  @Test def templatesTakeTheLookupsOfStaticPages(): Unit = {
    val creds = Credentials(Token(Domain("test1"), "t1"), "bob", Set("users"), false, false)
    // The lookup gets FAIL1 set to true, while FAIL2 stays undefined.
    val lookup = new com.alvator.v2.webapp.domain.StaticRoute().lookup(creds, Map("FAIL1" -> "true"))
    val page = "${root} ${domain} ${elxVersion} ${I18N.Logon.submit} ${zk:/module/filetype/extension/js} ${user:/a.js}\n" +
      "#ifdef FAIL1\nfailed\n#else\nfine\n#endif\n#ifndef FAIL2\n$zk:/module/filetype/extension/js\n#endif\n#include dm/index.html"
    // Template first replaces the ${...} keys; Reply.process then handles the # lines and the
    // $-only line. FAIL1 keeps "failed", the #ifndef FAIL2 branch keeps the node value, and
    // #include adds the page that starts with <!DOCTYPE html>. The full name keeps Reply apart
    // from the case class of the object.
    val out = com.alvator.v2.webapp.Reply.process(com.alvator.v2.param.Template(page).substitute(lookup), lookup)
    assertTrue(out, out.startsWith("/webapps test1 " + com.alvator.v2.webapp.domain.WebConfiguration.elxVersion +
      " Sign in application/javascript var a = 1;\nfailed\napplication/javascript\n<!DOCTYPE html>"))
  }

  @Test def imageSnapshotIsAPngOfTheAskedSize(): Unit = {
    // the PhantomJS stand-in under stubs/phantomjs (relative to the working folder, the elx root)
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    val dk = ZookHelper.forDomain("test1").dk
    // The home path is relative to the working folder.
    dk.createIfNotExists("/module/web/phantomjs-home", "stubs/phantomjs", DomainKeeper.Persistent)
    dk.createIfNotExists("/url/imageserver/phantomjs", s"http://localhost:$port", DomainKeeper.Persistent)
    // The url is encoded as one parameter; width and height set the size of the image.
    val c = new URL(base + "/image/?url=" + java.net.URLEncoder.encode(base + "/index.html", "UTF-8") + "&width=120&height=90&elx.token=" + token()).openConnection
    assertEquals("image/png", c.getContentType)
    val image = javax.imageio.ImageIO.read(c.getInputStream)
    // The PNG must have exactly the asked size, 120 by 90.
    assertEquals((120, 90), (image.getWidth, image.getHeight))
  }
}
