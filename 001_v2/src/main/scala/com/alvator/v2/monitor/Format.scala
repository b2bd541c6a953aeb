package com.alvator.v2.monitor

import java.text.NumberFormat

trait Format {

  def format(mm : MonitorManager) : xml.Elem

  def format(m : Monitor) : xml.Elem

  def format(m : Metric) : xml.Elem
}

object XMLFormat extends Format {
  import xml._

  def format(mm : MonitorManager) =
    <manager>
    {
      mm.monitors.sorted map format
    }
    </manager>

  def format(m : Monitor) : Elem =
    <monitor id={ m.id }>
    {
      m.metrics sortWith {(a, b) => a.name.compareTo(b.name) < 0} map format
    }
    </monitor>

  def format(m : Metric) : Elem = {
    val v = m.values
    val count = v get "count" map D
    val max = v get "max" map D
    val min = v get "min" map D
    val sum = v get "sum" map D
    val mean = v get "mean" map D

    <metric type={ m.metric } name={ m.name } count={ count } max= { max } min={ min } sum= { sum } mean={ mean }/>
  }

  val NF = NumberFormat.getInstance()
  NF.setGroupingUsed(true)
  NF.setMaximumFractionDigits(2)
  def D(d : Double) = new Text(NF.synchronized { NF.format(d) })
}

object HTMLFormat extends Format {
  import xml._

  def format(mm : MonitorManager) =
    <html>
    <head>
      <style type="text/css">
      body {{
        font-family: Verdana,Arial,Helvetica,sans-serif;
        background-color: #D0E4F6;
      }}
      h1 {{ color: #587AB0; }}
      table {{ border-collapse:collapse; font-size: 10pt; font-weight: normal; }}
      table, th, td {{ border: 1px solid black; background: white; }}
      th {{ background: #E9F0F9; font-weight: bold; }}
      td, th {{ text-align:right; padding: 2px 4px; }}
      .name {{ text-align:left; }}
      </style>
    </head>
    <body>
    <h1>Elixir Tuner</h1>
    {
      mm.monitors.sorted map format
    }
    </body>
    </html>

  def format(m : Monitor) : Elem =
    <div id={ m.id }>
    <h2>{ m.id }</h2>
    <table>
    <tr>
      <th class="name">Name</th><th>Count</th><th>Max</th><th>Min</th><th>Mean</th><th>Sum</th>
    </tr>
    {
      m.metrics sortWith {(a, b) => a.name.compareTo(b.name) < 0} map format
    }
    </table>
    </div>

  def format(m : Metric) : Elem = {
    val v = m.values
    val count = v get "count" map D getOrElse ""
    val max = v get "max" map D getOrElse ""
    val min = v get "min" map D getOrElse ""
    val mean = v get "mean" map D getOrElse ""
    val sum = v get "sum" map D getOrElse ""

    <tr class={ m.metric }>
      <td class="name">{ m.name }</td><td>{ count }</td><td>{ max }</td><td>{ min }</td><td>{ mean }</td><td>{ sum }</td>
    </tr>
  }

  val NF = NumberFormat.getInstance()
  NF.setGroupingUsed(true)
  NF.setMaximumFractionDigits(2)
  def D(d : Double) = NF.synchronized { NF.format(d) }
}
